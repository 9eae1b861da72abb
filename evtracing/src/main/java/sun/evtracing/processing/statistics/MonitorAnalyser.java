/*
 * Turns contended entries of one inflated monitor into contention records that are passed to the
 * ThreadAnalyser. A wait is opened by enter, and each owner exit closes a segment for every
 * waiting thread. entered closes the last segment and forgets the wait, while deflate only checks
 * that no waits remain.
 */
package sun.evtracing.processing.statistics;

import java.util.LinkedHashMap;
import java.util.Map;

import sun.evtracing.parser.MonitorContendedEnterEvent;
import sun.evtracing.parser.MonitorContendedEnteredEvent;
import sun.evtracing.parser.MonitorContendedExitedEvent;
import sun.evtracing.parser.MonitorDeflateEvent;
import sun.evtracing.parser.MonitorInflateEvent;
import sun.evtracing.parser.metadata.JavaStack;
import sun.evtracing.parser.metadata.JavaThread;
import sun.evtracing.processing.Sanity;
import sun.evtracing.processing.statistics.metadata.Contention;
import sun.evtracing.processing.statistics.metadata.Group;
import sun.evtracing.processing.statistics.metadata.JavaObject;
import sun.evtracing.processing.statistics.metadata.JavaObjectStack;

/**
 * Follows the waits on one inflated monitor. A wait is cut into segments at each exit of an owner:
 * the segment up to that exit is owned by the exiting thread at its exit stack. The last segment,
 * up to the thread's entry, is owned by the last owner that exited during the wait.
 */
public class MonitorAnalyser {
    /**
     * The state of one thread's wait. segmentStart moves forward at each owner exit, and lastOwner
     * and lastOwnerSite remember who released the monitor most recently.
     */
    private static class Wait {
        final JavaStack site;
        long segmentStart;
        JavaThread lastOwner = JavaThread.UNKNOWN;
        JavaStack lastOwnerSite = JavaStack.UNKNOWN;

        Wait(JavaStack site, long start) {
            this.site = site;
            this.segmentStart = start;
        }
    }

    private final JavaObjectStack blocker;
    private final ThreadAnalyser threadAnalyser;
    /**
     * Keyed by waiting thread. Iteration follows entry order, so exited reports the segments in
     * the order the waits began.
     */
    private final Map<JavaThread, Wait> waits = new LinkedHashMap<>();

    private MonitorAnalyser(JavaObjectStack blocker, ThreadAnalyser threadAnalyser) {
        this.blocker = blocker;
        this.threadAnalyser = threadAnalyser;
    }

    /**
     * The blocker reported for every wait is a one-object stack holding the monitor and its class.
     */
    public static MonitorAnalyser forInflate(MonitorInflateEvent event, ThreadAnalyser threadAnalyser) {
        JavaObject monitor = new JavaObject(event.monitor(), event.clazz());
        return new MonitorAnalyser(new JavaObjectStack(new JavaObject[]{monitor}), threadAnalyser);
    }

    public void enter(MonitorContendedEnterEvent event) {
        // A second enter by the same thread replaces the earlier wait, which is then never
        // reported.
        if (waits.put(event.thread(), new Wait(event.stack(), event.timestamp())) != null) {
            Sanity.warn("monitor enter while the thread already waits for the monitor");
        }
    }

    public void exited(MonitorContendedExitedEvent event) {
        // Worked example: T waits from time 100, A exits at 150 and B exits at 170. T is then
        // charged 50 owned by A at A's exit stack and 20 owned by B. With no waiters, an exit
        // reports nothing.
        waits.forEach((thread, wait) -> {
            report(thread, wait, event.timestamp(), event.thread(), event.stack());
            wait.segmentStart = event.timestamp();
            wait.lastOwner = event.thread();
            wait.lastOwnerSite = event.stack();
        });
    }

    public void entered(MonitorContendedEnteredEvent event) {
        Wait wait = waits.remove(event.thread());
        if (wait == null) {
            Sanity.warn("monitor entered without a contended enter");
            return;
        }
        // The final segment goes to the last owner that exited. Continuing the example, if T
        // enters at 180, it is charged 10 owned by B. If no owner exited during the wait, the
        // whole wait is charged to JavaThread.UNKNOWN at JavaStack.UNKNOWN.
        report(event.thread(), wait, event.timestamp(), wait.lastOwner, wait.lastOwnerSite);
    }

    public void deflate(MonitorDeflateEvent event) {
        // Only warns, and the waits are kept.
        if (!waits.isEmpty()) {
            Sanity.warn("monitor deflated while threads wait for it");
        }
    }

    private void report(JavaThread thread, Wait wait, long end, JavaThread owner, JavaStack ownerSite) {
        // The duration is measured from the current segment start, not from the enter, so the
        // segments of one wait add up to its whole length.
        threadAnalyser.contention(new Contention(Group.Monitors, thread, wait.site, owner, ownerSite, blocker,
                end - wait.segmentStart));
    }
}
