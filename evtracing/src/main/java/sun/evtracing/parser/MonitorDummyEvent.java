/*
 * Event of the MonitorDummy type with a single monitor value, which the parser reads as one long
 * after the timestamp; accept passes it to monitorDummy.
 */
package sun.evtracing.parser;

import sun.evtracing.parser.metadata.JavaThread;
import sun.evtracing.processing.TraceEventHandler;

public class MonitorDummyEvent extends TraceEvent {
    private final long monitor;

    public MonitorDummyEvent(long timestamp, JavaThread thread, long monitor) {
        super(TraceEvents.TraceEventType.MonitorDummy, timestamp, thread);
        this.monitor = monitor;
    }

    public long monitor() {
        return monitor;
    }

    @Override
    public void accept(TraceEventHandler handler) {
        handler.monitorDummy(this);
    }
}
