package sun.evtracing.processing;

import java.io.IOException;
import java.nio.ByteBuffer;

/**
 * Receives the buffers of a trace one by one: the identifier of the thread that wrote a buffer and
 * its events, from the buffer's position to its limit.
 */
public interface TraceProcessor {
    void process(long thread, ByteBuffer events) throws IOException;
}
