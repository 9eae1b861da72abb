/*
 * Holds a Java stack trace that is either filled directly from method ids and bytecode indices or
 * assigned to mirror another stack. Assignment is resolved lazily: the first data() call after the
 * target becomes set copies its data and drops the link. Each stack accepts exactly one fill() or
 * assign(), and the query methods expect isSet() to be true first.
 */
package sun.evtracing.parser.metadata;

import java.util.ListIterator;

import sun.evtracing.processing.MetadataStore;

public class JavaStack implements Iterable<JavaStackFrame> {
    /**
     * All four sentinels share the empty unknown data, so isUnknown() is true for each; only
     * object identity tells them apart.
     */
    public static final JavaStack UNKNOWN = new JavaStack(JavaStackData.UNKNOWN);
    public static final JavaStack READERS = new JavaStack(JavaStackData.UNKNOWN);
    public static final JavaStack UNCONTENDED = new JavaStack(JavaStackData.UNKNOWN);
    public static final JavaStack HIDDEN = new JavaStack(JavaStackData.UNKNOWN);

    private JavaStack assigned;
    private JavaStackData data;

    public JavaStack() {}

    private JavaStack(JavaStackData data) {
        this.data = data;
    }

    private JavaStackData data() {
        // Calling assigned.isSet() resolves whole chains: with A assigned to B and B assigned to
        // C, once C is filled B copies C's data, then A copies B's.
        if (data == null && assigned != null && assigned.isSet()) {
            data = assigned.data();
            assigned = null;
        }
        return data;
    }

    public boolean isSet() {
        return data() != null;
    }

    public boolean isUnknown() {
        assert isSet();
        return data() == JavaStackData.UNKNOWN;
    }

    public void fill(long[] methods, int[] bcis, MetadataStore metadataStore) {
        assert data == null && assigned == null : "only one set/assign allowed";
        data = new JavaStackData(methods, bcis, metadataStore);
    }

    public void assign(JavaStack other) {
        assert data == null && assigned == null : "only one set/assign allowed";
        assigned = other;
    }

    public int frameCount() {
        return data().frameCount();
    }

    public boolean hasMethodFromClassLoader(long classLoader) {
        return data().hasMethodFromClassLoader(classLoader);
    }

    @Override
    public ListIterator<JavaStackFrame> iterator() {
        return data().iterator();
    }

    public ListIterator<JavaStackFrame> lastIterator() {
        return data().lastIterator();
    }

    @Override
    public String toString() {
        return data().toString();
    }
}
