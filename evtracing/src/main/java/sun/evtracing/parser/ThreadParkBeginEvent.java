/*
 * Event for a thread starting to park, with a blocker value, the id of the blocker's class and a
 * stack id, which the parser reads as three longs in that order. The raw ids are kept beside the
 * objects they later resolve to.
 */
package sun.evtracing.parser;

import sun.evtracing.parser.metadata.JavaClass;
import sun.evtracing.parser.metadata.JavaStack;
import sun.evtracing.parser.metadata.JavaThread;
import sun.evtracing.processing.TraceEventHandler;

public class ThreadParkBeginEvent extends TraceEvent {
    private final long blocker;
    private final long blockerClassId;
    private final long stackId;
    /**
     * Null until setBlockerClass is called. The metadata resolve handler sets this field and stack
     * from its store before forwarding the event, so handlers after it can read both.
     */
    private JavaClass blockerClass;
    private JavaStack stack;

    public ThreadParkBeginEvent(long timestamp, JavaThread thread, long blocker, long blockerClassId, long stackId) {
        super(TraceEvents.TraceEventType.ThreadParkBegin, timestamp, thread);
        this.blocker = blocker;
        this.blockerClassId = blockerClassId;
        this.stackId = stackId;
    }

    public long blocker() {
        return blocker;
    }

    public long blockerClassId() {
        return blockerClassId;
    }

    public long stackId() {
        return stackId;
    }

    public JavaClass blockerClass() {
        return blockerClass;
    }

    public JavaStack stack() {
        return stack;
    }

    public void setBlockerClass(JavaClass blockerClass) {
        this.blockerClass = blockerClass;
    }

    public void setStack(JavaStack stack) {
        this.stack = stack;
    }

    @Override
    public void accept(TraceEventHandler handler) {
        handler.threadParkBegin(this);
    }
}
