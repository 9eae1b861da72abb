/*
 * An event with no payload beyond its time and thread; accept hands it to the handler's
 * metadataReset callback.
 */
package sun.evtracing.parser;

import sun.evtracing.parser.metadata.JavaThread;
import sun.evtracing.processing.TraceEventHandler;

public class MetadataResetEvent extends TraceEvent {
    public MetadataResetEvent(long timestamp, JavaThread thread) {
        super(TraceEvents.TraceEventType.MetadataReset, timestamp, thread);
    }

    @Override
    public void accept(TraceEventHandler handler) {
        handler.metadataReset(this);
    }
}
