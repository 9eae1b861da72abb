package sun.evtracing.processing.statistics;

import java.util.List;

import sun.evtracing.parser.ThreadParkBeginEvent;
import sun.evtracing.parser.ThreadParkEndEvent;
import sun.evtracing.parser.TraceEvent;
import sun.evtracing.processing.statistics.metadata.JavaObject;

/**
 * Told of each finished park: its begin and end, the unpark or interrupt that woke it (null if
 * none did) and the objects of the group events before it.
 */
public interface ParkBlockerAnalyser {
    void parked(ThreadParkBeginEvent begin, ThreadParkEndEvent end, TraceEvent waker, List<JavaObject> groupObjects);
}
