/*
 * Event for the deflation of a monitor, holding only the monitor value the parser reads as one
 * long; accept routes it to the handler's monitorDeflate method.
 */
package sun.evtracing.parser;

import sun.evtracing.parser.metadata.JavaThread;
import sun.evtracing.processing.TraceEventHandler;

public class MonitorDeflateEvent extends TraceEvent {
    private final long monitor;

    public MonitorDeflateEvent(long timestamp, JavaThread thread, long monitor) {
        super(TraceEvents.TraceEventType.MonitorDeflate, timestamp, thread);
        this.monitor = monitor;
    }

    public long monitor() {
        return monitor;
    }

    @Override
    public void accept(TraceEventHandler handler) {
        handler.monitorDeflate(this);
    }
}
