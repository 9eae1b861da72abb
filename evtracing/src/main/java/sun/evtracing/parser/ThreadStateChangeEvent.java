/*
 * Event for a state change of affectedThread, recorded in the buffer of the event's own thread.
 * state is the raw int from the trace, kept without translation, and the parser maps the affected
 * thread's identifier through its thread map.
 */
package sun.evtracing.parser;

import sun.evtracing.parser.metadata.JavaThread;
import sun.evtracing.processing.TraceEventHandler;

public class ThreadStateChangeEvent extends TraceEvent {
    private final JavaThread affectedThread;
    private final int state;

    public ThreadStateChangeEvent(long timestamp, JavaThread thread, JavaThread affectedThread, int state) {
        super(TraceEvents.TraceEventType.ThreadStateChange, timestamp, thread);
        this.affectedThread = affectedThread;
        this.state = state;
    }

    public JavaThread affectedThread() {
        return affectedThread;
    }

    public int state() {
        return state;
    }

    @Override
    public void accept(TraceEventHandler handler) {
        handler.threadStateChange(this);
    }
}
