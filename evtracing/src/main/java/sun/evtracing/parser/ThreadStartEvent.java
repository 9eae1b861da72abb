/*
 * Event for a thread starting, carrying a thread id and a name read from the event body. The
 * thread the event belongs to is still the one named by the buffer's identifier, which the base
 * class holds.
 */
package sun.evtracing.parser;

import sun.evtracing.parser.metadata.JavaThread;
import sun.evtracing.processing.TraceEventHandler;

public class ThreadStartEvent extends TraceEvent {
    private final long threadId;
    private final String name;

    public ThreadStartEvent(long timestamp, JavaThread thread, long threadId, String name) {
        super(TraceEvents.TraceEventType.ThreadStart, timestamp, thread);
        this.threadId = threadId;
        this.name = name;
    }

    public long threadId() {
        return threadId;
    }

    public String name() {
        return name;
    }

    @Override
    public void accept(TraceEventHandler handler) {
        handler.threadStart(this);
    }
}
