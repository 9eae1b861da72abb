package sun.evtracing.parser;

import sun.evtracing.parser.metadata.JavaThread;
import sun.evtracing.processing.TraceEventHandler;

/**
 * One event of a trace: its type, its timestamp in nanoseconds and the thread whose buffer it came
 * in. accept calls the handler method of the event's type.
 */
public abstract class TraceEvent {
    private final TraceEvents.TraceEventType type;
    private final long timestamp;
    private final JavaThread thread;

    protected TraceEvent(TraceEvents.TraceEventType type, long timestamp, JavaThread thread) {
        this.type = type;
        this.timestamp = timestamp;
        this.thread = thread;
    }

    public TraceEvents.TraceEventType type() {
        return type;
    }

    public long timestamp() {
        return timestamp;
    }

    public JavaThread thread() {
        return thread;
    }

    public abstract void accept(TraceEventHandler handler);
}
