/*
 * Receives each finished park, drops parks whose blocker class fully matches any cond-wait
 * pattern, and turns the rest into one Contention for the ThreadAnalyser. The blocker stack is the
 * park blocker followed by the group objects. The owner comes from the waker: the unparking
 * thread, the interrupting thread, or the uncontended markers when nothing woke the park.
 */
package sun.evtracing.processing.statistics;

import java.util.List;
import java.util.regex.Pattern;

import sun.evtracing.parser.ThreadParkBeginEvent;
import sun.evtracing.parser.ThreadParkEndEvent;
import sun.evtracing.parser.ThreadUnparkEvent;
import sun.evtracing.parser.TraceEvent;
import sun.evtracing.parser.metadata.JavaStack;
import sun.evtracing.parser.metadata.JavaThread;
import sun.evtracing.processing.statistics.metadata.Contention;
import sun.evtracing.processing.statistics.metadata.Group;
import sun.evtracing.processing.statistics.metadata.JavaObject;
import sun.evtracing.processing.statistics.metadata.JavaObjectStack;

/**
 * Turns finished parks into contentions. A park on an object whose class matches a cond-wait
 * pattern waits for a signal, not for a lock, and is dropped.
 */
public class ParkBlockerDispatcher implements ParkBlockerAnalyser {
    private final ThreadAnalyser threadAnalyser;
    private final Pattern[] condWaitPatterns;

    public ParkBlockerDispatcher(ThreadAnalyser threadAnalyser, Pattern[] condWaitPatterns) {
        this.threadAnalyser = threadAnalyser;
        this.condWaitPatterns = condWaitPatterns;
    }

    @Override
    public void parked(ThreadParkBeginEvent begin, ThreadParkEndEvent end, TraceEvent waker, List<JavaObject> groupObjects) {
        // Each pattern must match the whole class name, because matches() is used rather than
        // find().
        String blockerClass = begin.blockerClass().prettyName(false);
        for (Pattern pattern : condWaitPatterns) {
            if (pattern.matcher(blockerClass).matches()) {
                return;
            }
        }
        JavaObject[] objects = new JavaObject[1 + groupObjects.size()];
        // Slot 0 is the park blocker, or JavaObject.UNKNOWN when its id is 0. The group objects
        // follow in order, so two group objects give a stack of three.
        objects[0] = begin.blocker() == 0 ? JavaObject.UNKNOWN : new JavaObject(begin.blocker(), begin.blockerClass());
        for (int i = 0; i < groupObjects.size(); i++) {
            objects[i + 1] = groupObjects.get(i);
        }
        Group group = Group.Locks;
        JavaThread owner;
        JavaStack ownerSite;
        // An unpark names both the owner thread and the stack it unparked from.
        if (waker instanceof ThreadUnparkEvent) {
            owner = waker.thread();
            ownerSite = ((ThreadUnparkEvent) waker).stack();
        } else if (waker != null) {
            owner = waker.thread();
            ownerSite = JavaStack.UNKNOWN;
        } else {
            group = Group.Uncontended;
            owner = JavaThread.UNCONTENDED;
            ownerSite = JavaStack.UNCONTENDED;
        }
        // The duration runs from park begin to park end.
        threadAnalyser.contention(new Contention(group, begin.thread(), begin.stack(), owner, ownerSite,
                new JavaObjectStack(objects), end.timestamp() - begin.timestamp()));
    }
}
