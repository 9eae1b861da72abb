package sun.evtracing.processing.io;

import java.io.BufferedInputStream;
import java.io.FilterInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Arrays;

import net.jpountz.lz4.LZ4FrameInputStream;

/**
 * Traces may be LZ4-frame compressed (.trc.lz4, as the lz4 command line tool writes them). Such a
 * file begins with the LZ4 frame magic, bytes 04 22 4D 18.
 */
public final class Compression {
    private static final byte[] LZ4_FRAME_MAGIC = {0x04, 0x22, 0x4D, 0x18};

    private Compression() {
    }

    /**
     * Whether the LZ4 library can be loaded, so that compressed traces can be read.
     */
    public static boolean isSupported() {
        try {
            Class.forName("net.jpountz.lz4.LZ4FrameInputStream", false, Compression.class.getClassLoader());
            return true;
        } catch (ClassNotFoundException | LinkageError e) {
            return false;
        }
    }

    /**
     * Returns the stream itself if it is not compressed, else a stream of its decompressed
     * content. Errors in the compressed data are reported as IOException.
     */
    static InputStream decompressIfCompressed(BufferedInputStream in) throws IOException {
        in.mark(LZ4_FRAME_MAGIC.length);
        byte[] head = in.readNBytes(LZ4_FRAME_MAGIC.length);
        in.reset();
        if (!Arrays.equals(head, LZ4_FRAME_MAGIC)) {
            return in;
        }
        if (!isSupported()) {
            throw new IOException("the trace is LZ4-compressed, but the LZ4 library is not available");
        }
        return new FilterInputStream(new LZ4FrameInputStream(in)) {
            @Override
            public int read() throws IOException {
                try {
                    return super.read();
                } catch (RuntimeException e) {
                    throw new IOException("corrupt LZ4 data: " + e.getMessage(), e);
                }
            }

            @Override
            public int read(byte[] b, int off, int len) throws IOException {
                try {
                    return super.read(b, off, len);
                } catch (RuntimeException e) {
                    throw new IOException("corrupt LZ4 data: " + e.getMessage(), e);
                }
            }
        };
    }
}
