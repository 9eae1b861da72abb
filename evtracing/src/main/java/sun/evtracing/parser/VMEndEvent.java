/*
 * Marks the end of the traced VM; accept calls the handler's endVM, where TraceEventReorderHandler
 * passes on its held events in timestamp order.
 */
package sun.evtracing.parser;

import sun.evtracing.parser.metadata.JavaThread;
import sun.evtracing.processing.TraceEventHandler;

public class VMEndEvent extends TraceEvent {
    public VMEndEvent(long timestamp, JavaThread thread) {
        super(TraceEvents.TraceEventType.VMEnd, timestamp, thread);
    }

    @Override
    public void accept(TraceEventHandler handler) {
        handler.endVM(this);
    }
}
