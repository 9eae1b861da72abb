/*
 * Carries the class loader id of an unload event from the trace; accept passes it to the handler's
 * classLoaderUnload callback.
 */
package sun.evtracing.parser;

import sun.evtracing.parser.metadata.JavaThread;
import sun.evtracing.processing.TraceEventHandler;

public class ClassLoaderUnloadEvent extends TraceEvent {
    private final long classLoader;

    public ClassLoaderUnloadEvent(long timestamp, JavaThread thread, long classLoader) {
        super(TraceEvents.TraceEventType.ClassLoaderUnload, timestamp, thread);
        this.classLoader = classLoader;
    }

    public long classLoader() {
        return classLoader;
    }

    /**
     * Double dispatch: the handler method chosen here fixes which callback sees this event type.
     */
    @Override
    public void accept(TraceEventHandler handler) {
        handler.classLoaderUnload(this);
    }
}
