/*
 * Orders JavaStack values by their content, so separately built stacks with equal frames compare
 * as 0. compare first separates unset and sentinel stacks, which are ordered only by identity. It
 * then compares frame counts, and only when the counts are equal does it walk both stacks frame by
 * frame with FRAME_ORDER.
 */
package sun.evtracing.processing.statistics;

import java.util.Comparator;
import java.util.Iterator;

import sun.evtracing.parser.metadata.JavaStack;
import sun.evtracing.parser.metadata.JavaStackFrame;

/**
 * Orders stacks by content: frame count, then each frame's class name, method name, signature and
 * bci. A stack that is not set, or is one of the JavaStack constants, equals only itself and sorts
 * before all others.
 */
public final class JavaStackDeepComparator implements Comparator<JavaStack> {
    /**
     * The comparator holds no state, so this single instance serves every caller.
     */
    public static final JavaStackDeepComparator INSTANCE = new JavaStackDeepComparator();

    /**
     * Frames are compared by class name, then method name, then signature, and a bci decides only
     * when all three strings are equal.
     */
    private static final Comparator<JavaStackFrame> FRAME_ORDER =
            Comparator.<JavaStackFrame, String>comparing(f -> f.method().clazz().name())
                    .thenComparing(f -> f.method().name())
                    .thenComparing(f -> f.method().signature())
                    .thenComparingInt(JavaStackFrame::bci);

    private JavaStackDeepComparator() {
    }

    @Override
    public int compare(JavaStack s1, JavaStack s2) {
        // The same instance is equal to itself, including each special stack.
        if (s1 == s2) {
            return 0;
        }
        boolean special1 = isSpecial(s1);
        boolean special2 = isSpecial(s2);
        // A special stack always sorts before an ordinary one. Two distinct special stacks are
        // ordered by identity hash, and when those hashes are equal the result is -1.
        if (special1 || special2) {
            if (special1 != special2) {
                return special1 ? -1 : 1;
            }
            int byIdentity = Integer.compare(System.identityHashCode(s1), System.identityHashCode(s2));
            return byIdentity != 0 ? byIdentity : -1;
        }
        // Length decides first. For example, a 3-frame stack sorts before any 4-frame stack,
        // whatever frames either holds.
        int byCount = Integer.compare(s1.frameCount(), s2.frameCount());
        if (byCount != 0) {
            return byCount;
        }
        Iterator<JavaStackFrame> it1 = s1.iterator();
        Iterator<JavaStackFrame> it2 = s2.iterator();
        // Only it1 is tested, because the frame counts matched above and it2 is expected to yield
        // a frame for each frame of it1.
        while (it1.hasNext()) {
            int byFrame = FRAME_ORDER.compare(it1.next(), it2.next());
            if (byFrame != 0) {
                return byFrame;
            }
        }
        return 0;
    }

    private static boolean isSpecial(JavaStack s) {
        return !s.isSet() || s == JavaStack.UNKNOWN || s == JavaStack.READERS
                || s == JavaStack.UNCONTENDED || s == JavaStack.HIDDEN;
    }
}
