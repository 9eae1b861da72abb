/*
 * Event for an interrupt of affectedThread, recorded in the buffer of the event's own thread. The
 * parser looks the affected thread up by identifier, and identifier 0 gives JavaThread.UNKNOWN.
 */
package sun.evtracing.parser;

import sun.evtracing.parser.metadata.JavaThread;
import sun.evtracing.processing.TraceEventHandler;

public class ThreadInterruptEvent extends TraceEvent {
    private final JavaThread affectedThread;

    public ThreadInterruptEvent(long timestamp, JavaThread thread, JavaThread affectedThread) {
        super(TraceEvents.TraceEventType.ThreadInterrupt, timestamp, thread);
        this.affectedThread = affectedThread;
    }

    public JavaThread affectedThread() {
        return affectedThread;
    }

    @Override
    public void accept(TraceEventHandler handler) {
        handler.threadInterrupt(this);
    }
}
