package sun.evtracing.processing.io;

import java.io.BufferedInputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.ByteBuffer;
import java.nio.channels.Channels;
import java.nio.channels.SeekableByteChannel;

import sun.evtracing.processing.ProgressCallback;
import sun.evtracing.processing.TraceProcessor;

/**
 * Reads a trace file buffer by buffer and hands each buffer to the processor. A buffer is an int
 * length of the rest of the buffer, the long identifier of the thread that wrote it, then its
 * events. A file that begins with the LZ4 frame magic is decompressed first.
 */
public class TraceDataChannelReader implements AutoCloseable {
    private static final int BUFFER_HEADER_SIZE = Long.BYTES;

    private final SeekableByteChannel channel;
    private final TraceProcessor processor;

    public TraceDataChannelReader(SeekableByteChannel channel, TraceProcessor processor) {
        this.channel = channel;
        this.processor = processor;
    }

    /**
     * Reads every buffer up to the end of the file. After each buffer the callback, if one is
     * given, is told that a buffer was read and how many bytes of the file were consumed so far.
     */
    public void readToEnd(ProgressCallback callback) throws IOException {
        DataInputStream in = new DataInputStream(Compression.decompressIfCompressed(
                new BufferedInputStream(Channels.newInputStream(channel))));
        long offset = 0;
        int first;
        while ((first = in.read()) != -1) {
            int length = (first << 24) | (in.readUnsignedByte() << 16) | (in.readUnsignedShort());
            if (length < BUFFER_HEADER_SIZE) {
                throw new IOException("buffer at offset " + offset + " has an invalid length of " + length + " bytes");
            }
            // readNBytes grows its array as it reads, so a garbled length cannot allocate more than the file holds.
            byte[] content = in.readNBytes(length);
            if (content.length < length) {
                throw new IOException("buffer at offset " + offset + " of " + length
                        + " bytes runs past the end of the file (" + content.length + " bytes left)");
            }
            ByteBuffer buffer = ByteBuffer.wrap(content);
            processor.process(buffer.getLong(), buffer);
            offset += Integer.BYTES + length;
            if (callback != null) {
                callback.bufferRead();
                callback.totalInputBytesRead(channel.position());
            }
        }
    }

    @Override
    public void close() throws IOException {
        channel.close();
    }
}
