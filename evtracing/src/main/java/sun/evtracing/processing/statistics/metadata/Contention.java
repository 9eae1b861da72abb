package sun.evtracing.processing.statistics.metadata;

import sun.evtracing.parser.metadata.JavaStack;
import sun.evtracing.parser.metadata.JavaThread;

/**
 * One span of time in which a thread waited for another: who waited where, who held the lock
 * where, on which objects, and for how many nanoseconds.
 */
public class Contention {
    public final Group group;
    public final JavaThread contendingThread;
    public final JavaStack contendingSite;
    public final JavaThread ownerThread;
    public final JavaStack ownerSite;
    public final JavaObjectStack blocker;
    public final long duration;

    public Contention(Group group, JavaThread contendingThread, JavaStack contendingSite,
            JavaThread ownerThread, JavaStack ownerSite, JavaObjectStack blocker, long duration) {
        this.group = group;
        this.contendingThread = contendingThread;
        this.contendingSite = contendingSite;
        this.ownerThread = ownerThread;
        this.ownerSite = ownerSite;
        this.blocker = blocker;
        this.duration = duration;
    }
}
