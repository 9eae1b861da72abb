/*
 * Event marking the start of a safepoint; it has no fields beyond timestamp and thread, and accept
 * calls safepointBegin.
 */
package sun.evtracing.parser;

import sun.evtracing.parser.metadata.JavaThread;
import sun.evtracing.processing.TraceEventHandler;

public class SafepointBeginEvent extends TraceEvent {
    public SafepointBeginEvent(long timestamp, JavaThread thread) {
        super(TraceEvents.TraceEventType.SafepointBegin, timestamp, thread);
    }

    @Override
    public void accept(TraceEventHandler handler) {
        handler.safepointBegin(this);
    }
}
