/*
 * Models a loaded Java class keyed by a numeric id. Each instance starts as a placeholder with
 * class loader 0 and a placeholder name, and set() fills in the real loader and name at most once,
 * after which isSet() reports true. Equality and hashing use only the id, so a placeholder and its
 * filled form stay the same map key. Two identity-only sentinels share id SPECIAL_ID and refuse
 * set().
 */
package sun.evtracing.parser.metadata;

public class JavaClass {
    public static final long SPECIAL_ID = 0L;

    private static class SpecialJavaClass extends JavaClass {
        public SpecialJavaClass(String name) {
            super(SPECIAL_ID, 0L /* class loader id*/, name);
        }

        @Override
        public void set(long classLoader, String name) {
            throw new UnsupportedOperationException();
        }

        @Override
        public boolean equals(Object obj) {
            return (this == obj);
        }
    }

    /**
     * Both sentinels keep loader 0, so isSet() is false for each of them.
     */
    public static final JavaClass UNKNOWN = new SpecialJavaClass("(class unknown)");
    public static final JavaClass UNCONTENDED = new SpecialJavaClass("(uncontended)");

    private final long id;
    private long classLoader;
    private String name;

    public JavaClass(long id) {
        this(id, 0L /* class loader id*/, "(name unknown)" /* name */);
    }

    private JavaClass(long id, long classLoader, String name) {
        this.id = id;
        this.classLoader = classLoader;
        this.name = name;
    }

    public long classLoader() {
        assert isSet();
        return classLoader;
    }

    public String name() {
        return name;
    }

    public String prettyName(boolean compact) {
        return JvmNamePrettyPrinter.prettyClassName(name, compact);
    }

    /**
     * A loader id of 0 marks the class as not yet set, which is why set() asserts that the new
     * loader is not 0.
     */
    public boolean isSet() {
        return classLoader != 0L;
    }

    public void set(long classLoader, String name) {
        assert classLoader != 0L && name != null;
        assert !isSet() : "set allowed only once";

        this.classLoader = classLoader;
        this.name = name;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) return true;
        if (obj instanceof JavaClass) {
            JavaClass other = (JavaClass)obj;
            if (id == other.id) {
                assert !isSet() || !other.isSet() || (classLoader == other.classLoader && name.equals(other.name));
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
        return prettyName(false);
    }
}
