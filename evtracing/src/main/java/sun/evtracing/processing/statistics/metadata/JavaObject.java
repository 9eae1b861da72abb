package sun.evtracing.processing.statistics.metadata;

import sun.evtracing.parser.metadata.JavaClass;

/**
 * An object of the traced program: its address and class. Objects are equal by address; the
 * special objects UNKNOWN and UNCONTENDED equal only themselves.
 */
public class JavaObject {
    public static final JavaObject UNKNOWN = new JavaObject(0L, JavaClass.UNKNOWN);
    public static final JavaObject UNCONTENDED = new JavaObject(0L, JavaClass.UNCONTENDED);

    private final long object;
    private final JavaClass clazz;

    public JavaObject(long object, JavaClass clazz) {
        this.object = object;
        this.clazz = clazz;
    }

    public JavaClass clazz() {
        return clazz;
    }

    @Override
    public boolean equals(Object obj) {
        return this == obj || (obj instanceof JavaObject && this != UNKNOWN && this != UNCONTENDED
                && obj != UNKNOWN && obj != UNCONTENDED && object == ((JavaObject) obj).object);
    }

    @Override
    public int hashCode() {
        return Long.hashCode(object);
    }

    /**
     * For example "java.lang.Object @0x7f20".
     */
    @Override
    public String toString() {
        return clazz.prettyName(false) + " @0x" + Long.toHexString(object);
    }
}
