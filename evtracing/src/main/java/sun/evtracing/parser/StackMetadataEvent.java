/*
 * Event defining the frames of a stack id as two parallel arrays, where frame i is methods[i] at
 * bytecode index bcis[i]. The parser builds both arrays with the same length, and they are stored
 * and returned without copying.
 */
package sun.evtracing.parser;

import sun.evtracing.parser.metadata.JavaThread;
import sun.evtracing.processing.TraceEventHandler;

public class StackMetadataEvent extends TraceEvent {
    private final long stackId;
    private final long[] methods;
    private final int[] bcis;

    public StackMetadataEvent(long timestamp, JavaThread thread, long stackId, long[] methods, int[] bcis) {
        super(TraceEvents.TraceEventType.StackMetadata, timestamp, thread);
        this.stackId = stackId;
        this.methods = methods;
        this.bcis = bcis;
    }

    public long stackId() {
        return stackId;
    }

    public long[] methods() {
        return methods;
    }

    public int[] bcis() {
        return bcis;
    }

    @Override
    public void accept(TraceEventHandler handler) {
        handler.stackMetadata(this);
    }
}
