/*
 * Writes small traces to files and reads them back. It checks that events come out in time order
 * with metadata resolved, and that plain and LZ4-compressed files give the same event counts. It
 * also checks that broken input fails with an IOException naming the fault, that earlier metadata
 * keeps its meaning after unload and reset, and that the reorder handler holds events back until
 * VM end.
 */
package sun.evtracing.processing;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.ByteBuffer;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import net.jpountz.lz4.LZ4FrameOutputStream;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import sun.evtracing.parser.ThreadExitEvent;
import sun.evtracing.parser.ThreadParkBeginEvent;
import sun.evtracing.parser.ThreadUnparkEvent;
import sun.evtracing.parser.TraceEvent;
import sun.evtracing.parser.VMEndEvent;
import sun.evtracing.parser.metadata.JavaStack;
import sun.evtracing.parser.metadata.JavaStackFrame;
import sun.evtracing.parser.metadata.JavaThread;

class TraceReadingTest {
    /**
     * Each line starts with a thread and a timestamp: thread 0 carries the metadata and threads 1
     * and 2 the program events, so the file holds three thread buffers. Stack 101 is declared
     * identical to stack 100, and across threads the lines are not in time order, since 300 comes
     * before 200.
     */
    private static final String[] EVENTS = {
        "0 10 ClassMetadata 1 7 java/util/concurrent/locks/ReentrantLock",
        "0 11 ClassMetadata 2 7 app/Worker",
        "0 12 MethodMetadata 10 1 lock ()V",
        "0 13 MethodMetadata 11 2 run ([Ljava/lang/String;I)V",
        "0 14 StackMetadata 100 10:4 11:12",
        "0 15 IdenticalStacksMetadata 101 100",
        "1 100 ThreadStart 1 main",
        "2 110 ThreadStart 2 worker",
        "2 300 ThreadParkBegin 0x50 1 101",
        "1 200 MonitorInflate 0x60 2",
        "1 250 MonitorContendedEnter 0x60 100",
        "1 400 ThreadUnpark 2 100",
        "2 450 ThreadParkEnd",
        "1 500 MonitorContendedEntered 0x60",
    };

    @TempDir
    Path dir;

    @Test
    void readsTraceThroughResolveAndReorderInTimeOrder() throws IOException {
        Path file = TraceFiles.write(dir, EVENTS);
        TraceFiles.Recorder recorder = new TraceFiles.Recorder();
        long[] progress = new long[3];
        // The metadata resolve handler feeds the reorder handler, which feeds recorder; progress
        // holds bytes read, buffers read and events read.
        TraceFiles.read(file, new TraceEventMetadataResolveHandler(new TraceEventReorderHandler(recorder)), new ProgressCallback() {
            public void totalInputBytesRead(long bytesRead) {
                progress[0] = bytesRead;
            }

            public void bufferRead() {
                progress[1]++;
            }

            public void eventRead() {
                progress[2]++;
            }
        });

        List<TraceEvent> events = recorder.events;
        // The 14 lines plus one VMEnd event give 15. After sorting by timestamp, the metadata sits
        // at indices 0 to 5, the worker's ThreadStart at 7, the park at 10 and the unpark at 11.
        assertEquals(15, events.size());
        for (int i = 1; i < events.size(); i++) {
            assertTrue(events.get(i - 1).timestamp() <= events.get(i).timestamp());
        }
        assertTrue(events.get(14) instanceof VMEndEvent);
        // The callback reports the running byte total, so its last value is the file size.
        assertEquals(Files.size(file), progress[0]);
        assertEquals(4, progress[1], "three threads' buffers and the VM end");
        assertEquals(15, progress[2]);

        ThreadParkBeginEvent park = (ThreadParkBeginEvent) events.get(10);
        ThreadUnparkEvent unpark = (ThreadUnparkEvent) events.get(11);
        assertEquals("java.util.concurrent.locks.ReentrantLock", park.blockerClass().prettyName(false));
        // stack 101 is identical to 100
        Iterator<JavaStackFrame> frames = park.stack().iterator();
        JavaStackFrame top = frames.next();
        assertEquals("java.util.concurrent.locks.ReentrantLock.lock()", top.method().prettyDescriptor(false));
        assertEquals(4, top.bci());
        assertEquals("Worker.run(String[], int)", frames.next().method().prettyDescriptor(true));
        // one JavaThread per thread, named by its start
        JavaThread worker = park.thread();
        assertSame(worker, unpark.unparkedThread());
        assertSame(worker, events.get(7).thread());
        assertEquals(2, worker.identifier());
    }

    @Test
    void countsEventsOfPlainAndCompressedTracesAlike() throws IOException {
        Path plain = TraceFiles.write(dir, EVENTS);
        Path compressed = dir.resolve("trace.trc.lz4");
        try (OutputStream out = new LZ4FrameOutputStream(Files.newOutputStream(compressed))) {
            out.write(Files.readAllBytes(plain));
        }
        // Every event type starts at zero because putStatistics is expected to report all types,
        // counted or not; the nonzero entries add up to the 15 events.
        Map<String, Double> expected = new HashMap<>();
        for (sun.evtracing.parser.TraceEvents.TraceEventType type : sun.evtracing.parser.TraceEvents.TraceEventType.values()) {
            expected.put("event_count_" + type.name(), 0.0);
        }
        expected.put("event_count_ClassMetadata", 2.0);
        expected.put("event_count_MethodMetadata", 2.0);
        expected.put("event_count_StackMetadata", 1.0);
        expected.put("event_count_IdenticalStacksMetadata", 1.0);
        expected.put("event_count_ThreadStart", 2.0);
        expected.put("event_count_ThreadParkBegin", 1.0);
        expected.put("event_count_ThreadParkEnd", 1.0);
        expected.put("event_count_ThreadUnpark", 1.0);
        expected.put("event_count_MonitorInflate", 1.0);
        expected.put("event_count_MonitorContendedEnter", 1.0);
        expected.put("event_count_MonitorContendedEntered", 1.0);
        expected.put("event_count_VMEnd", 1.0);
        // Both files must give identical counts, so compression makes no difference to the
        // handler; a null progress callback is accepted here.
        for (Path file : new Path[]{plain, compressed}) {
            TraceEventDiagnosticsHandler diagnostics = new TraceEventDiagnosticsHandler(new AbstractTraceEventHandler());
            TraceFiles.read(file, diagnostics, null);
            Map<String, Double> counts = new HashMap<>();
            diagnostics.putStatistics(counts);
            assertEquals(expected, counts, file.toString());
        }
    }

    @Test
    void malformedTracesFailWithIOException() throws IOException {
        byte[] trace = Files.readAllBytes(TraceFiles.write(dir, EVENTS));
        // Dropping the last three bytes makes the data run past the end of the file.
        assertMessage("runs past the end", java.util.Arrays.copyOf(trace, trace.length - 3));
        assertMessage("unknown event type 99", buffer(1, new byte[]{99, 0, 0, 0, 0, 0, 0, 0, 0}));
        // a ThreadStart whose fields are cut short
        assertMessage("ends inside the event", buffer(1, new byte[]{0, 0, 0, 0, 0, 0, 0, 0, 1, 0, 0, 0}));
        // Read the way buffer writes its length, the first four bytes give 2, fewer than the 8
        // bytes of the thread identifier that buffer puts after the length.
        assertMessage("invalid length", new byte[]{0, 0, 0, 2, 0, 0});
        ByteArrayOutputStream lz4 = new ByteArrayOutputStream();
        try (OutputStream out = new LZ4FrameOutputStream(lz4)) {
            out.write(trace);
        }
        byte[] garbled = lz4.toByteArray();
        // Flipping bits in the middle of the LZ4 frame, while keeping its first 12 and last 8
        // bytes, must still surface as an IOException.
        for (int i = 12; i < garbled.length - 8; i++) {
            garbled[i] ^= 0x5a;
        }
        assertThrows(IOException.class, () -> TraceFiles.read(file(garbled), new TraceFiles.Recorder(), null));

        TraceFiles.Recorder recorder = new TraceFiles.Recorder();
        // An empty file is not an error: it yields no events at all.
        TraceFiles.read(file(new byte[0]), recorder, null);
        assertTrue(recorder.events.isEmpty());
    }

    @Test
    void metadataSurvivesUnloadAndResetAsNewObjects() throws IOException {
        // all in one buffer, so that the file order is the order of the lines
        TraceFiles.Recorder recorder = new TraceFiles.Recorder();
        // ClassLoaderUnload 7 and MetadataReset come between the two MonitorContendedEnter events,
        // and class 1, method 10 and stack 100 are defined again with new contents.
        TraceFiles.read(TraceFiles.write(dir,
                "1 1 ClassMetadata 1 7 app/Old",
                "1 2 MethodMetadata 10 1 run ()V",
                "1 3 StackMetadata 100 10:1",
                "1 4 MonitorContendedEnter 0x60 100",
                "1 5 ClassLoaderUnload 7",
                "1 6 ClassMetadata 1 8 app/New",
                "1 7 MetadataReset",
                "1 8 ClassMetadata 1 8 app/New",
                "1 9 MethodMetadata 10 1 call ()V",
                "1 10 StackMetadata 100 10:2",
                "1 11 MonitorContendedEnter 0x60 100"),
                new TraceEventMetadataResolveHandler(recorder), null);
        // Indices 3 and 10 are the two MonitorContendedEnter events, since every line comes out as
        // one event in file order.
        JavaStack before = ((sun.evtracing.parser.MonitorContendedEnterEvent) recorder.events.get(3)).stack();
        JavaStack after = ((sun.evtracing.parser.MonitorContendedEnterEvent) recorder.events.get(10)).stack();
        // The first stack still names app.Old.run after the later definitions, so those produced
        // new objects instead of changing the ones already resolved.
        assertEquals("app.Old.run", before.iterator().next().method().prettyName(false));
        assertEquals("app.New.call", after.iterator().next().method().prettyName(false));
        assertEquals(2, after.iterator().next().bci());
    }

    @Test
    void reorderHoldsEventsUntilVMEndAndKeepsEqualTimestampsInOrder() {
        TraceFiles.Recorder recorder = new TraceFiles.Recorder();
        TraceEventReorderHandler reorder = new TraceEventReorderHandler(recorder);
        JavaThread a = new JavaThread(1);
        JavaThread b = new JavaThread(2);
        TraceEvent a30 = new ThreadExitEvent(30, a);
        TraceEvent a10 = new ThreadExitEvent(10, a);
        TraceEvent b20 = new ThreadExitEvent(20, b);
        TraceEvent b10 = new ThreadExitEvent(10, b);
        for (TraceEvent e : new TraceEvent[]{a30, a10, b20, b10}) {
            e.accept(reorder);
        }
        // Nothing is passed on before VMEnd, whatever order the events arrive in.
        assertTrue(recorder.events.isEmpty());
        VMEndEvent end = new VMEndEvent(5, JavaThread.UNKNOWN);
        end.accept(reorder);
        // The output is sorted by timestamp: a10 before b10 because a10 came in first, a30 last
        // although it was fed first, and VMEnd at the very end though its timestamp of 5 is the
        // smallest.
        assertEquals(List.of(a10, b10, b20, a30, end), recorder.events);
    }

    private static byte[] buffer(long thread, byte[] events) {
        // For nine event bytes this allocates 21 bytes and writes 17 as the length, which counts
        // the thread identifier and the events but not the length field itself.
        ByteBuffer b = ByteBuffer.allocate(12 + events.length);
        b.putInt(8 + events.length).putLong(thread).put(events);
        return b.array();
    }

    private Path file(byte[] content) throws IOException {
        return Files.write(Files.createTempFile(dir, "bad", ".trc"), content);
    }

    /**
     * The reader must fail with an IOException whose message contains expected; if it does not,
     * the message is shown in the failure.
     */
    private void assertMessage(String expected, byte[] content) throws IOException {
        Path file = file(content);
        IOException e = assertThrows(IOException.class, () -> TraceFiles.read(file, new TraceFiles.Recorder(), null));
        assertTrue(e.getMessage().contains(expected), e.getMessage());
    }
}
