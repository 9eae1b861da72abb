/*
 * Models a Java method keyed by a numeric id, whose class, name and signature start as
 * placeholders and are filled once by set(). A method counts as set once its class differs from
 * JavaClass.UNKNOWN, so set() must not be given that sentinel. Equality and hashing use only the
 * id, so a placeholder created before its metadata arrives serves as the lasting map key. Five
 * sentinels with id SPECIAL_ID compare by identity and refuse set().
 */
package sun.evtracing.parser.metadata;

public class JavaMethod {
    public static final long SPECIAL_ID = 0L;

    private static class SpecialJavaMethod extends JavaMethod {
        SpecialJavaMethod(JavaClass clazz, String name) {
            // The name doubles as the signature, so a sentinel never shows the placeholder
            // signature text.
            super(SPECIAL_ID, clazz, name, name);
        }

        @Override
        public void set(JavaClass clazz, String name, String signature) {
            throw new UnsupportedOperationException();
        }

        @Override
        public boolean equals(Object obj) {
            return (this == obj);
        }
    }

    public static final JavaMethod UNKNOWN = new SpecialJavaMethod(JavaClass.UNKNOWN, "(unknown)");
    /**
     * UNCONTENDED is the only sentinel whose class is not JavaClass.UNKNOWN, so isSet() holds for
     * it and toString() takes the descriptor branch.
     */
    public static final JavaMethod UNCONTENDED = new SpecialJavaMethod(JavaClass.UNCONTENDED,"(uncontended)");
    public static final JavaMethod READERS = new SpecialJavaMethod(JavaClass.UNKNOWN, "(readers)");
    public static final JavaMethod MISSING = new SpecialJavaMethod(JavaClass.UNKNOWN, "(missing)");
    public static final JavaMethod HIDDEN = new SpecialJavaMethod(JavaClass.UNKNOWN, "(hidden)");

    private final long id;
    private JavaClass clazz;
    private String name;
    private String signature;

    public JavaMethod(long id) {
        this(id, JavaClass.UNKNOWN, "(name unknown)", "(signature unknown)");
    }

    private JavaMethod(long id, JavaClass clazz, String name, String signature) {
        this.id = id;
        this.clazz = clazz;
        this.name = name;
        this.signature = signature;
    }

    public long id() {
        return id;
    }

    public JavaClass clazz() {
        return clazz;
    }

    public String name() {
        return name;
    }

    public String signature() {
        return signature;
    }

    public String prettyName(boolean compact) {
        return JvmNamePrettyPrinter.prettyMethodName(clazz.name(), name, compact);
    }

    public String prettyDescriptor(boolean compact) {
        return JvmNamePrettyPrinter.prettyMethodDescriptor(clazz.name(), name, signature, compact);
    }

    public String prettySignature(boolean compact) {
        return JvmNamePrettyPrinter.prettyMethodSignature(signature, compact);
    }

    public boolean isSet() {
        return clazz != JavaClass.UNKNOWN;
    }

    public void set(JavaClass clazz, String name, String signature) {
        assert clazz != null && clazz != JavaClass.UNKNOWN && name != null && signature != null;
        assert !isSet() : "set allowed only once";

        this.clazz = clazz;
        this.name = name;
        this.signature = signature;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) return true;
        if (obj instanceof JavaMethod) {
            JavaMethod other = (JavaMethod)obj;
            // Two objects with one id are equal; with assertions enabled, the check below also
            // requires matching class, name and signature when both are set.
            if (id == other.id) {
                assert !isSet() || !other.isSet() ||
                       (clazz.equals(other.clazz) && name.equals(other.name) && signature.equals(other.signature));
                return true;
            }
        }
        return false;
    }

    @Override
    public int hashCode() {
        return Long.hashCode(id);
    }

    @Override
    public String toString() {
        // Unset methods print "(unknown)" instead of their placeholder name and signature; the
        // special methods print their own name.
        if (isSet()) {
            return prettyDescriptor(true);
        }
        // An ordinary unset method has an id other than SPECIAL_ID, so it gets the fixed text.
        return id == SPECIAL_ID ? name : "(unknown)";
    }
}
