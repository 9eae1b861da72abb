package sun.evtracing.processing;

/**
 * Told of the progress of reading a trace.
 */
public interface ProgressCallback {
    void totalInputBytesRead(long bytesRead);

    void bufferRead();

    void eventRead();
}
