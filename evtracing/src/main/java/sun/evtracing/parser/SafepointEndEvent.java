/*
 * Event marking the end of a safepoint; it has no fields beyond timestamp and thread, and accept
 * calls safepointEnd.
 */
package sun.evtracing.parser;

import sun.evtracing.parser.metadata.JavaThread;
import sun.evtracing.processing.TraceEventHandler;

public class SafepointEndEvent extends TraceEvent {
    public SafepointEndEvent(long timestamp, JavaThread thread) {
        super(TraceEvents.TraceEventType.SafepointEnd, timestamp, thread);
    }

    @Override
    public void accept(TraceEventHandler handler) {
        handler.safepointEnd(this);
    }
}
