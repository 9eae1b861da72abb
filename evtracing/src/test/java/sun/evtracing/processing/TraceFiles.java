/*
 * Lets tests write a trace from text event lines through TraceWriter into a temporary file and
 * read it back with TraceDataChannelReader and TraceParser, handing each event to a handler such
 * as Recorder.
 */
package sun.evtracing.processing;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import sun.evtracing.parser.TraceEvent;
import sun.evtracing.parser.TraceParser;
import sun.evtracing.processing.io.TraceDataChannelReader;

import stubs.TraceWriter;

/**
 * Test helper: writes traces through the stand-in and reads them the way the window does.
 */
public final class TraceFiles {
    private TraceFiles() {
    }

    public static Path write(Path dir, String... eventLines) throws IOException {
        // The lines are joined with newlines and written to a fresh temp file under dir, whose
        // path is returned.
        return Files.write(Files.createTempFile(dir, "trace", ".trc"), TraceWriter.write(String.join("\n", eventLines)));
    }

    public static void read(Path file, TraceEventHandler handler, ProgressCallback callback) throws IOException {
        // Try-with-resources closes the reader even when readToEnd throws an IOException.
        try (TraceDataChannelReader reader = new TraceDataChannelReader(Files.newByteChannel(file), new TraceParser(handler, callback))) {
            reader.readToEnd(callback);
        }
    }

    /** Collects the events it is given. */
    public static class Recorder extends TraceEventUniversalHandler {
        public final List<TraceEvent> events = new ArrayList<>();

        @Override
        public void handle(TraceEvent event) {
            events.add(event);
        }
    }
}
