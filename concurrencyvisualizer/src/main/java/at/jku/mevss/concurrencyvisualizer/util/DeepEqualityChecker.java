/*
 * Compares trace metadata by content rather than by reference: methods, their declaring classes,
 * and call stacks. For methods and classes, identical references (including two nulls) match at
 * once, and a single null never does.
 */
package at.jku.mevss.concurrencyvisualizer.util;

import sun.evtracing.parser.metadata.JavaClass;
import sun.evtracing.parser.metadata.JavaMethod;
import sun.evtracing.parser.metadata.JavaStack;
import sun.evtracing.processing.statistics.JavaStackDeepComparator;

public class DeepEqualityChecker {

	private DeepEqualityChecker() { }

	public static boolean areEqual(JavaMethod m1, JavaMethod m2) {
		if(m1 == m2) return true;
		if(m1 == null || m2 == null) return false;
		// Unset entries never match, even with equal ids, and the declaring class must also pass
		// the class check.
		return m1.id() == m2.id()
			   && m1.isSet() && m2.isSet()
			   && areEqual(m1.clazz(), m2.clazz())
			   && m1.name().equals(m2.name())
			   && m1.clazz().name().equals(m2.clazz().name())
			   && m1.signature().equals(m2.signature());
	}

	public static boolean areEqual(JavaClass c1, JavaClass c2) {
		if(c1 == c2) return true;
		if(c1 == null || c2 == null) return false;
		return c1.isSet() && c2.isSet()
			   && c1.classLoader() == c2.classLoader()
			   && c1.name().equals(c2.name())
			   && c1.hashCode() == c2.hashCode();
	}

	public static boolean areEqual(JavaStack s1, JavaStack s2) {
		return JavaStackDeepComparator.INSTANCE.compare(s1, s2) == 0;
	}

}
