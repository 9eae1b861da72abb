package sun.evtracing.processing.statistics.metadata;

import java.util.Arrays;

/**
 * The objects a thread was blocked on, the innermost first. Equal by content; HIDDEN equals only
 * itself.
 */
public class JavaObjectStack {
    public static final JavaObjectStack HIDDEN = new JavaObjectStack(new JavaObject[0]);

    private final JavaObject[] objects;

    public JavaObjectStack(JavaObject[] objects) {
        this.objects = objects;
    }

    public JavaObject[] objects() {
        return objects;
    }

    @Override
    public boolean equals(Object obj) {
        return this == obj || (obj instanceof JavaObjectStack && this != HIDDEN && obj != HIDDEN
                && Arrays.equals(objects, ((JavaObjectStack) obj).objects));
    }

    @Override
    public int hashCode() {
        return Arrays.hashCode(objects);
    }
}
