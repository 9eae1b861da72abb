package sun.evtracing.processing.statistics.metadata;

import java.util.Arrays;

import sun.evtracing.parser.metadata.JavaClass;

/**
 * The classes of the objects a thread was blocked on. Equal by content; HIDDEN equals only itself.
 */
public class JavaClassStack {
    public static final JavaClassStack HIDDEN = new JavaClassStack(new JavaClass[0]);

    private final JavaClass[] classes;

    public JavaClassStack(JavaClass[] classes) {
        this.classes = classes;
    }

    public JavaClass[] classes() {
        return classes;
    }

    @Override
    public boolean equals(Object obj) {
        return this == obj || (obj instanceof JavaClassStack && this != HIDDEN && obj != HIDDEN
                && Arrays.equals(classes, ((JavaClassStack) obj).classes));
    }

    @Override
    public int hashCode() {
        return Arrays.hashCode(classes);
    }
}
