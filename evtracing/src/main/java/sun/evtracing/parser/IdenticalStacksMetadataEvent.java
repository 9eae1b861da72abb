/*
 * Pairs a stack id with an already known stack id that it is identical to; accept delivers it to
 * the handler's identicalStacksMetadata callback.
 */
package sun.evtracing.parser;

import sun.evtracing.parser.metadata.JavaThread;
import sun.evtracing.processing.TraceEventHandler;

public class IdenticalStacksMetadataEvent extends TraceEvent {
    private final long stackId;
    private final long knownStackId;

    public IdenticalStacksMetadataEvent(long timestamp, JavaThread thread, long stackId, long knownStackId) {
        super(TraceEvents.TraceEventType.IdenticalStacksMetadata, timestamp, thread);
        this.stackId = stackId;
        // knownStackId names the stack that was recorded earlier; stackId is the new id that
        // stands for the same stack.
        this.knownStackId = knownStackId;
    }

    public long stackId() {
        return stackId;
    }

    public long knownStackId() {
        return knownStackId;
    }

    @Override
    public void accept(TraceEventHandler handler) {
        handler.identicalStacksMetadata(this);
    }
}
