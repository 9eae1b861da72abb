/*
 * Event for the event's thread unparking unparkedThread, which the parser resolves by identifier,
 * with 0 giving JavaThread.UNKNOWN.
 */
package sun.evtracing.parser;

import sun.evtracing.parser.metadata.JavaStack;
import sun.evtracing.parser.metadata.JavaThread;
import sun.evtracing.processing.TraceEventHandler;

public class ThreadUnparkEvent extends TraceEvent {
    private final JavaThread unparkedThread;
    private final long stackId;
    /**
     * Null until setStack is called; the metadata resolve handler looks stackId up in its store
     * and sets it before passing the event on.
     */
    private JavaStack stack;

    public ThreadUnparkEvent(long timestamp, JavaThread thread, JavaThread unparkedThread, long stackId) {
        super(TraceEvents.TraceEventType.ThreadUnpark, timestamp, thread);
        this.unparkedThread = unparkedThread;
        this.stackId = stackId;
    }

    public JavaThread unparkedThread() {
        return unparkedThread;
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
        handler.threadUnpark(this);
    }
}
