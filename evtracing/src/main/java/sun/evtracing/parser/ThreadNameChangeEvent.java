/*
 * Event giving affectedThread a new name, recorded in the buffer of the event's own thread. The
 * parser resolves the affected thread through its identifier map, with 0 giving
 * JavaThread.UNKNOWN, and decodes name from a writeUTF-style string.
 */
package sun.evtracing.parser;

import sun.evtracing.parser.metadata.JavaThread;
import sun.evtracing.processing.TraceEventHandler;

public class ThreadNameChangeEvent extends TraceEvent {
    private final JavaThread affectedThread;
    private final String name;

    public ThreadNameChangeEvent(long timestamp, JavaThread thread, JavaThread affectedThread, String name) {
        super(TraceEvents.TraceEventType.ThreadNameChange, timestamp, thread);
        this.affectedThread = affectedThread;
        this.name = name;
    }

    public JavaThread affectedThread() {
        return affectedThread;
    }

    public String name() {
        return name;
    }

    @Override
    public void accept(TraceEventHandler handler) {
        handler.threadNameChange(this);
    }
}
