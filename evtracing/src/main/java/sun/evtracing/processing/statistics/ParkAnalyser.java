/*
 * Pairs the park begin and park end events of one thread and decides what woke the park, then
 * passes each finished park to the ParkBlockerAnalyser. Group events are collected until the next
 * begin, which takes them over as that park's objects. Between begin and end, the first unpark and
 * the first interrupt are remembered.
 */
package sun.evtracing.processing.statistics;

import java.util.ArrayList;
import java.util.List;

import sun.evtracing.parser.GroupEvent;
import sun.evtracing.parser.ThreadInterruptEvent;
import sun.evtracing.parser.ThreadParkBeginEvent;
import sun.evtracing.parser.ThreadParkEndEvent;
import sun.evtracing.parser.ThreadUnparkEvent;
import sun.evtracing.parser.TraceEvent;
import sun.evtracing.processing.Sanity;
import sun.evtracing.processing.statistics.metadata.JavaObject;

/**
 * Follows the parks of one thread. An unpark takes precedence over an interrupt as the waker, and
 * of several unparks the first one woke the thread.
 */
public class ParkAnalyser {
    private final ParkBlockerAnalyser analyser;
    /**
     * Objects from group events seen since the last park began. They belong to the next park, not
     * to the current one.
     */
    private List<JavaObject> groupObjects = new ArrayList<>();
    private ThreadParkBeginEvent begin;
    private List<JavaObject> parkObjects;
    private ThreadUnparkEvent unpark;
    private ThreadInterruptEvent interrupt;

    public ParkAnalyser(ParkBlockerAnalyser analyser) {
        this.analyser = analyser;
    }

    public void group(GroupEvent event) {
        groupObjects.add(new JavaObject(event.object(), event.clazz()));
    }

    public void begin(ThreadParkBeginEvent event) {
        if (begin != null) {
            Sanity.warn("park begins while the thread is parked");
        }
        begin = event;
        // The collected list is handed over and a fresh list is started. Group events that arrive
        // during this park therefore count for the following park.
        parkObjects = groupObjects;
        groupObjects = new ArrayList<>();
        unpark = null;
        interrupt = null;
    }

    public void unpark(ThreadUnparkEvent event) {
        if (begin == null) {
            Sanity.warn("unpark of a thread that is not parked");
        } else if (unpark == null) {
            unpark = event;
        }
    }

    public void interrupt(ThreadInterruptEvent event) {
        // An interrupt outside a park is ignored without a warning, and only the first interrupt
        // within a park is kept.
        if (begin != null && interrupt == null) {
            interrupt = event;
        }
    }

    public void end(ThreadParkEndEvent event) {
        if (begin == null) {
            Sanity.warn("park ends while the thread is not parked");
            return;
        }
        // A recorded unpark wins over an interrupt. When neither was recorded, the waker is null.
        TraceEvent waker = unpark != null ? unpark : interrupt;
        analyser.parked(begin, event, waker, parkObjects);
        // Clearing begin closes the park, so a second end for it is reported as a warning.
        begin = null;
    }
}
