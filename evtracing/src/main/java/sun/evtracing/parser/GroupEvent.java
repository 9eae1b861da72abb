/*
 * An object and the id of its class, delivered to the handler's group callback. The class arrives
 * only as an id. clazz stays null until setClazz stores a resolved JavaClass, so code that reads
 * it depends on that step having run first.
 */
package sun.evtracing.parser;

import sun.evtracing.parser.metadata.JavaClass;
import sun.evtracing.parser.metadata.JavaThread;
import sun.evtracing.processing.TraceEventHandler;

public class GroupEvent extends TraceEvent {
    private final long object;
    private final long classId;
    private JavaClass clazz;

    public GroupEvent(long timestamp, JavaThread thread, long object, long classId) {
        super(TraceEvents.TraceEventType.Group, timestamp, thread);
        this.object = object;
        this.classId = classId;
    }

    public long object() {
        return object;
    }

    public long classId() {
        return classId;
    }

    public JavaClass clazz() {
        return clazz;
    }

    public void setClazz(JavaClass clazz) {
        this.clazz = clazz;
    }

    @Override
    public void accept(TraceEventHandler handler) {
        handler.group(this);
    }
}
