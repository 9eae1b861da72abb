package sun.evtracing.parser.metadata;

/**
 * One frame of a stack: the method it executes and the bytecode index in it.
 */
public class JavaStackFrame {
    private final JavaMethod method;
    private final int bci;

    public JavaStackFrame(JavaMethod method, int bci) {
        this.method = method;
        this.bci = bci;
    }

    public JavaMethod method() {
        return method;
    }

    public int bci() {
        return bci;
    }

    @Override
    public String toString() {
        return method.prettyDescriptor(false) + " @ " + bci;
    }
}
