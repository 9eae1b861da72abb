/*
 * The record of a class in the trace: its id, class loader and name, delivered through accept to
 * the handler's classMetadata callback. Other events, such as GroupEvent and MethodMetadataEvent,
 * refer to classes only by such an id.
 */
package sun.evtracing.parser;

import sun.evtracing.parser.metadata.JavaThread;
import sun.evtracing.processing.TraceEventHandler;

public class ClassMetadataEvent extends TraceEvent {
    private final long classId;
    private final long classLoader;
    private final String name;

    public ClassMetadataEvent(long timestamp, JavaThread thread, long classId, long classLoader, String name) {
        super(TraceEvents.TraceEventType.ClassMetadata, timestamp, thread);
        this.classId = classId;
        this.classLoader = classLoader;
        this.name = name;
    }

    public long classId() {
        return classId;
    }

    public long classLoader() {
        return classLoader;
    }

    public String name() {
        return name;
    }

    @Override
    public void accept(TraceEventHandler handler) {
        handler.classMetadata(this);
    }
}
