/*
 * Checks how JvmNamePrettyPrinter turns JVM internal names and descriptors into Java-style text,
 * where a true boolean argument drops the package and keeps only the simple name.
 */
package sun.evtracing.parser.metadata;

import static org.junit.jupiter.api.Assertions.assertEquals;

import org.junit.jupiter.api.Test;

class JvmNamePrettyPrinterTest {
    @Test
    void classNamesAndArrays() {
        assertEquals("java.lang.String", JvmNamePrettyPrinter.prettyClassName("java/lang/String", false));
        assertEquals("String", JvmNamePrettyPrinter.prettyClassName("java/lang/String", true));
        // Each leading bracket adds one pair of brackets after the element type, so "[[L...;"
        // gives two.
        assertEquals("int[]", JvmNamePrettyPrinter.prettyClassName("[I", false));
        assertEquals("java.lang.String[][]", JvmNamePrettyPrinter.prettyClassName("[[Ljava/lang/String;", false));
        // The short form keeps the nested-class dollar sign, giving Map$Entry rather than Entry.
        assertEquals("Map$Entry[]", JvmNamePrettyPrinter.prettyClassName("[Ljava/util/Map$Entry;", true));
        assertEquals("(class unknown)", JvmNamePrettyPrinter.prettyClassName("(class unknown)", false));
    }

    @Test
    void signaturesAndDescriptors() {
        // Signatures list only the parameter types; the return type, V here and a byte array
        // below, is dropped.
        assertEquals("(int, java.lang.String[])", JvmNamePrettyPrinter.prettyMethodSignature("(I[Ljava/lang/String;)V", false));
        assertEquals("(long, boolean, Object)", JvmNamePrettyPrinter.prettyMethodSignature("(JZLjava/lang/Object;)[B", true));
        assertEquals("()", JvmNamePrettyPrinter.prettyMethodSignature("()V", false));
        assertEquals("java.util.List.add(java.lang.Object)",
                JvmNamePrettyPrinter.prettyMethodDescriptor("java/util/List", "add", "(Ljava/lang/Object;)Z", false));
        assertEquals("List.add", JvmNamePrettyPrinter.prettyMethodName("java/util/List", "add", true));
        // placeholders and malformed descriptors stay as they are
        assertEquals("(signature unknown)", JvmNamePrettyPrinter.prettyMethodSignature("(signature unknown)", false));
        assertEquals("(unknown)", JvmNamePrettyPrinter.prettyMethodSignature("(unknown)", false));
        // Without the semicolon ending the class name, the signature comes back unchanged, as does
        // the one with no return type below.
        assertEquals("(Ljava/lang/String)V", JvmNamePrettyPrinter.prettyMethodSignature("(Ljava/lang/String)V", false));
        assertEquals("(I)", JvmNamePrettyPrinter.prettyMethodSignature("(I)", false));
    }
}
