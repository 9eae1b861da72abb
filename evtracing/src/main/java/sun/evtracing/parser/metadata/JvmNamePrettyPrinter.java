/*
 * Static helpers that format names and descriptors by walking them with a recursive
 * field-descriptor reader, parseType. Its position is passed in a one-element array so the caller
 * sees how far it read. Any text that does not parse completely falls back to the input.
 */
package sun.evtracing.parser.metadata;

/**
 * Turns JVM internal names and descriptors into Java source form: java/lang/String becomes
 * java.lang.String (compact: String), [I becomes int[], and the signature (I[Ljava/lang/String;)V
 * becomes (int, java.lang.String[]). Text that is not in JVM form is returned unchanged.
 */
public final class JvmNamePrettyPrinter {
    private JvmNamePrettyPrinter() {
    }

    public static String prettyClassName(String name, boolean compact) {
        if (name.startsWith("[")) {
            int[] end = {0};
            String type = parseType(name, end, compact);
            return (type != null && end[0] == name.length()) ? type : name;
        }
        if (name.isEmpty() || name.indexOf('(') >= 0 || name.indexOf(' ') >= 0 || name.indexOf(';') >= 0) {
            return name;
        }
        String dotted = name.replace('/', '.');
        // Compact keeps only the part after the last dot; with no dot, lastIndexOf is -1 and the
        // whole name stays.
        return compact ? dotted.substring(dotted.lastIndexOf('.') + 1) : dotted;
    }

    public static String prettyMethodName(String className, String methodName, boolean compact) {
        return prettyClassName(className, compact) + "." + methodName;
    }

    public static String prettyMethodSignature(String signature, boolean compact) {
        int close = signature.indexOf(')');
        if (!signature.startsWith("(") || close < 0) {
            return signature;
        }
        StringBuilder sb = new StringBuilder("(");
        int[] pos = {1};
        while (pos[0] < close) {
            String type = parseType(signature, pos, compact);
            // A parameter that runs past the closing parenthesis, as in (Lx)V;, rejects the whole
            // signature.
            if (type == null || pos[0] > close) {
                return signature;
            }
            // sb holds only "(" before the first parameter, so a separator is added from the
            // second parameter on.
            sb.append(sb.length() > 1 ? ", " : "").append(type);
        }
        int[] ret = {close + 1};
        // The return type is parsed only to check that the rest is exactly one valid type. It is
        // not printed, so (I)V gives (int).
        if (parseType(signature, ret, compact) == null || ret[0] != signature.length()) {
            return signature;
        }
        return sb.append(')').toString();
    }

    public static String prettyMethodDescriptor(String className, String methodName, String signature, boolean compact) {
        return prettyMethodName(className, methodName, compact) + prettyMethodSignature(signature, compact);
    }

    /**
     * Reads one field descriptor starting at pos[0] and moves pos[0] past it. Returns null if the
     * text there is no descriptor.
     */
    private static String parseType(String s, int[] pos, boolean compact) {
        if (pos[0] >= s.length()) {
            return null;
        }
        // The post-increment leaves pos past the code character before any nested read.
        char c = s.charAt(pos[0]++);
        switch (c) {
            case 'B': return "byte";
            case 'C': return "char";
            case 'D': return "double";
            case 'F': return "float";
            case 'I': return "int";
            case 'J': return "long";
            case 'S': return "short";
            case 'Z': return "boolean";
            case 'V': return "void";
            case '[': {
                String element = parseType(s, pos, compact);
                return element == null ? null : element + "[]";
            }
            case 'L': {
                int end = s.indexOf(';', pos[0]);
                // This covers a missing ';', where indexOf gives -1, and an empty name as in L;.
                if (end <= pos[0]) {
                    return null;
                }
                String name = s.substring(pos[0], end);
                pos[0] = end + 1;
                return prettyClassName(name, compact);
            }
            default: return null;
        }
    }
}
