/*
 * Event for a thread ending a park, with no fields beyond timestamp and thread; accept calls
 * threadParkEnd.
 */
package sun.evtracing.parser;

import sun.evtracing.parser.metadata.JavaThread;
import sun.evtracing.processing.TraceEventHandler;

public class ThreadParkEndEvent extends TraceEvent {
    public ThreadParkEndEvent(long timestamp, JavaThread thread) {
        super(TraceEvents.TraceEventType.ThreadParkEnd, timestamp, thread);
    }

    @Override
    public void accept(TraceEventHandler handler) {
        handler.threadParkEnd(this);
    }
}
