package sun.evtracing.parser.metadata;

/**
 * A thread of the traced program, known by the identifier of the buffers it writes. Its Java
 * thread id and name are placeholders until set is called from its thread start event. Equality
 * and hashing use only the identifier.
 */
public class JavaThread {
    /**
     * The special threads share identifier 0, so equals is reduced to identity for them.
     */
    private static class SpecialJavaThread extends JavaThread {
        SpecialJavaThread(String name) {
            super(0L);
            super.set(0L, name);
        }

        @Override
        public void set(long threadId, String name) {
            throw new UnsupportedOperationException();
        }

        @Override
        public boolean equals(Object obj) {
            return (this == obj);
        }
    }

    public static final JavaThread UNKNOWN = new SpecialJavaThread("(unknown)");
    public static final JavaThread READERS = new SpecialJavaThread("(readers)");
    public static final JavaThread UNCONTENDED = new SpecialJavaThread("(uncontended)");
    public static final JavaThread HIDDEN = new SpecialJavaThread("(hidden)");

    private final long identifier;
    private long threadId;
    private String name = "";

    public JavaThread(long identifier) {
        this.identifier = identifier;
    }

    public long identifier() {
        return identifier;
    }

    public long threadId() {
        return threadId;
    }

    public String name() {
        return name;
    }

    public void set(long threadId, String name) {
        this.threadId = threadId;
        this.name = name;
    }

    @Override
    public boolean equals(Object obj) {
        return this == obj || (obj instanceof JavaThread && !(obj instanceof SpecialJavaThread)
                && identifier == ((JavaThread) obj).identifier);
    }

    @Override
    public int hashCode() {
        return Long.hashCode(identifier);
    }

    @Override
    public String toString() {
        return name;
    }
}
