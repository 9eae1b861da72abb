/*
 * Turns raw per-thread buffers into typed event objects and sends each through accept to the
 * handler, counting it on the optional progress callback. The thread map outlives single calls to
 * process, and malformed or truncated events surface as IOException.
 */
package sun.evtracing.parser;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.nio.BufferUnderflowException;
import java.nio.ByteBuffer;
import java.util.HashMap;
import java.util.Map;

import sun.evtracing.parser.metadata.JavaThread;
import sun.evtracing.processing.ProgressCallback;
import sun.evtracing.processing.TraceEventHandler;
import sun.evtracing.processing.TraceProcessor;

/**
 * Decodes the events of each buffer and hands them to the handler in the order they stand in the
 * buffer. Each event is a type byte, a timestamp and the fields of its type, big-endian. One
 * JavaThread is kept per thread identifier, so all events of a thread name the same object.
 */
public class TraceParser implements TraceProcessor {
    /**
     * Cached because values() returns a new array on each call. The index is the type byte, so the
     * constants must stay in file order.
     */
    private static final TraceEvents.TraceEventType[] TYPES = TraceEvents.TraceEventType.values();

    private final TraceEventHandler handler;
    private final ProgressCallback callback;
    /**
     * Maps identifiers to JavaThread objects and is filled lazily by thread(). It is never
     * cleared, so it grows with the distinct identifiers seen.
     */
    private final Map<Long, JavaThread> threads = new HashMap<>();

    public TraceParser(TraceEventHandler handler, ProgressCallback callback) {
        this.handler = handler;
        this.callback = callback;
    }

    @Override
    public void process(long thread, ByteBuffer events) throws IOException {
        JavaThread javaThread = thread(thread);
        while (events.hasRemaining()) {
            // Taken before parsing so the error names the event's start, its type byte, rather
            // than where reading stopped.
            int offset = events.position();
            TraceEvent event;
            try {
                event = parse(javaThread, events);
            } catch (BufferUnderflowException e) {
                throw new IOException("buffer of thread " + thread + " ends inside the event at offset " + offset);
            }
            event.accept(handler);
            // The callback may be null, in which case progress is not reported.
            if (callback != null) {
                callback.eventRead();
            }
        }
    }

    private JavaThread thread(long identifier) {
        // Identifier 0 maps to the shared UNKNOWN thread and is never stored in the map.
        if (identifier == 0) {
            return JavaThread.UNKNOWN;
        }
        // computeIfAbsent creates a JavaThread only the first time an identifier is seen.
        return threads.computeIfAbsent(identifier, JavaThread::new);
    }

    private TraceEvent parse(JavaThread t, ByteBuffer b) throws IOException {
        // Masking makes the byte unsigned, so 0xFF reads as 255 rather than -1. With 24 types, any
        // value from 24 to 255 is rejected here before it can index the array.
        int type = b.get() & 0xff;
        if (type >= TYPES.length) {
            throw new IOException("unknown event type " + type + " in buffer of thread " + t.identifier());
        }
        long ts = b.getLong();
        // Arguments are evaluated left to right, so each constructor call reads the body's fields
        // in file order, and swapping arguments would change the format.
        switch (TYPES[type]) {
            case ThreadStart: return new ThreadStartEvent(ts, t, b.getLong(), utf(b));
            case ThreadNameChange: return new ThreadNameChangeEvent(ts, t, thread(b.getLong()), utf(b));
            case ThreadStateChange: return new ThreadStateChangeEvent(ts, t, thread(b.getLong()), b.getInt());
            case ThreadInterrupt: return new ThreadInterruptEvent(ts, t, thread(b.getLong()));
            case ThreadExit: return new ThreadExitEvent(ts, t);
            case ThreadParkBegin: return new ThreadParkBeginEvent(ts, t, b.getLong(), b.getLong(), b.getLong());
            case ThreadParkEnd: return new ThreadParkEndEvent(ts, t);
            case ThreadUnpark: return new ThreadUnparkEvent(ts, t, thread(b.getLong()), b.getLong());
            case MonitorInflate: return new MonitorInflateEvent(ts, t, b.getLong(), b.getLong());
            case MonitorDeflate: return new MonitorDeflateEvent(ts, t, b.getLong());
            case MonitorContendedEnter: return new MonitorContendedEnterEvent(ts, t, b.getLong(), b.getLong());
            case MonitorContendedEntered: return new MonitorContendedEnteredEvent(ts, t, b.getLong());
            case MonitorContendedExited: return new MonitorContendedExitedEvent(ts, t, b.getLong(), b.getLong());
            case MonitorDummy: return new MonitorDummyEvent(ts, t, b.getLong());
            case ClassMetadata: return new ClassMetadataEvent(ts, t, b.getLong(), b.getLong(), utf(b));
            case MethodMetadata: return new MethodMetadataEvent(ts, t, b.getLong(), b.getLong(), utf(b), utf(b));
            case ClassLoaderUnload: return new ClassLoaderUnloadEvent(ts, t, b.getLong());
            case StackMetadata: {
                long stackId = b.getLong();
                int frames = b.getInt();
                // Each frame takes 12 bytes, so a count beyond what is left cannot be right.
                if (frames < 0 || frames > b.remaining() / 12) {
                    throw new IOException("stack " + stackId + " claims " + frames + " frames, more than its buffer holds");
                }
                long[] methods = new long[frames];
                int[] bcis = new int[frames];
                for (int i = 0; i < frames; i++) {
                    methods[i] = b.getLong();
                    bcis[i] = b.getInt();
                }
                return new StackMetadataEvent(ts, t, stackId, methods, bcis);
            }
            case IdenticalStacksMetadata: return new IdenticalStacksMetadataEvent(ts, t, b.getLong(), b.getLong());
            case MetadataReset: return new MetadataResetEvent(ts, t);
            case SafepointBegin: return new SafepointBeginEvent(ts, t);
            case SafepointEnd: return new SafepointEndEvent(ts, t);
            case VMEnd: return new VMEndEvent(ts, t);
            // Every other type has its own case, so only Group reaches here.
            default: return new GroupEvent(ts, t, b.getLong(), b.getLong());
        }
    }

    /**
     * Reads a string as DataOutputStream.writeUTF writes it: an unsigned 16-bit length, then that
     * many bytes of modified UTF-8.
     */
    private static String utf(ByteBuffer b) throws IOException {
        int length = b.getShort() & 0xffff;
        byte[] bytes = new byte[2 + length];
        // The two length bytes are written back big-endian so readUTF sees the prefix that
        // writeUTF produced.
        bytes[0] = (byte) (length >> 8);
        bytes[1] = (byte) length;
        // Throws BufferUnderflowException when fewer than length bytes remain, which process
        // reports as a truncated event.
        b.get(bytes, 2, length);
        // readUTF throws UTFDataFormatException, which is an IOException, on malformed modified
        // UTF-8.
        return new DataInputStream(new ByteArrayInputStream(bytes)).readUTF();
    }
}
