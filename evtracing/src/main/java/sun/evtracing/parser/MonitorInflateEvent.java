/*
 * Event for the inflation of a monitor, carrying the monitor and the id of a class, which the
 * parser reads in that order.
 */
package sun.evtracing.parser;

import sun.evtracing.parser.metadata.JavaClass;
import sun.evtracing.parser.metadata.JavaThread;
import sun.evtracing.processing.TraceEventHandler;

public class MonitorInflateEvent extends TraceEvent {
    private final long monitor;
    private final long classId;
    /**
     * Null until setClazz is called; the metadata resolve handler sets it from its store before
     * the event reaches the handlers after it.
     */
    private JavaClass clazz;

    public MonitorInflateEvent(long timestamp, JavaThread thread, long monitor, long classId) {
        super(TraceEvents.TraceEventType.MonitorInflate, timestamp, thread);
        this.monitor = monitor;
        this.classId = classId;
    }

    public long monitor() {
        return monitor;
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
        handler.monitorInflate(this);
    }
}
