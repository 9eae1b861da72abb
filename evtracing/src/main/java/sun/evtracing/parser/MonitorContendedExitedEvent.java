/*
 * Event for a thread leaving a contended monitor, carrying the monitor and a stack id in the order
 * the parser reads them. The stack stays null until a handler resolves the id and calls setStack,
 * as the metadata resolve handler does before passing the event on.
 */
package sun.evtracing.parser;

import sun.evtracing.parser.metadata.JavaStack;
import sun.evtracing.parser.metadata.JavaThread;
import sun.evtracing.processing.TraceEventHandler;

public class MonitorContendedExitedEvent extends TraceEvent {
    private final long monitor;
    private final long stackId;
    private JavaStack stack;

    public MonitorContendedExitedEvent(long timestamp, JavaThread thread, long monitor, long stackId) {
        super(TraceEvents.TraceEventType.MonitorContendedExited, timestamp, thread);
        this.monitor = monitor;
        this.stackId = stackId;
    }

    public long monitor() {
        return monitor;
    }

    public long stackId() {
        return stackId;
    }

    public JavaStack stack() {
        return stack;
    }

    public void setStack(JavaStack stack) {
        this.stack = stack;
    }

    @Override
    public void accept(TraceEventHandler handler) {
        handler.monitorContendedExited(this);
    }
}
