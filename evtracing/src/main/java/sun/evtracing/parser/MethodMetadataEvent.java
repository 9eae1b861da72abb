/*
 * The record of a method in the trace: its id, the id of its class, its name and its signature,
 * delivered through accept to the handler's methodMetadata callback. The class is given only as an
 * id, the same kind of id that a ClassMetadataEvent carries.
 */
package sun.evtracing.parser;

import sun.evtracing.parser.metadata.JavaThread;
import sun.evtracing.processing.TraceEventHandler;

public class MethodMetadataEvent extends TraceEvent {
    private final long methodId;
    private final long classId;
    private final String name;
    private final String signature;

    public MethodMetadataEvent(long timestamp, JavaThread thread, long methodId, long classId, String name, String signature) {
        super(TraceEvents.TraceEventType.MethodMetadata, timestamp, thread);
        this.methodId = methodId;
        this.classId = classId;
        this.name = name;
        this.signature = signature;
    }

    public long methodId() {
        return methodId;
    }

    public long classId() {
        return classId;
    }

    public String name() {
        return name;
    }

    public String signature() {
        return signature;
    }

    @Override
    public void accept(TraceEventHandler handler) {
        handler.methodMetadata(this);
    }
}
