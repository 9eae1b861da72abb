/*
 * Event for a thread having entered a contended monitor. It carries only the monitor value the
 * parser reads after the timestamp, and accept dispatches it to monitorContendedEntered.
 */
package sun.evtracing.parser;

import sun.evtracing.parser.metadata.JavaThread;
import sun.evtracing.processing.TraceEventHandler;

public class MonitorContendedEnteredEvent extends TraceEvent {
    private final long monitor;

    public MonitorContendedEnteredEvent(long timestamp, JavaThread thread, long monitor) {
        super(TraceEvents.TraceEventType.MonitorContendedEntered, timestamp, thread);
        this.monitor = monitor;
    }

    public long monitor() {
        return monitor;
    }

    @Override
    public void accept(TraceEventHandler handler) {
        handler.monitorContendedEntered(this);
    }
}
