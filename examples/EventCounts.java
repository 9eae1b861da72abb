/*
 * Counts the events of each type in the trace file named by the first argument. The parser passes
 * each event to a TraceEventDiagnosticsHandler wrapped around an AbstractTraceEventHandler, while
 * the channel reader reads the file to its end. The handler's statistics are then copied into a
 * map and printed one per line, rounded to whole numbers.
 */
import java.nio.channels.SeekableByteChannel;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Map;
import java.util.TreeMap;

import sun.evtracing.parser.TraceParser;
import sun.evtracing.processing.AbstractTraceEventHandler;
import sun.evtracing.processing.TraceEventDiagnosticsHandler;
import sun.evtracing.processing.io.TraceDataChannelReader;

/**
 * Reads a trace (.trc or .trc.lz4) and prints how many events of each type it holds.
 */
public class EventCounts {
    public static void main(String[] args) throws Exception {
        TraceEventDiagnosticsHandler diagnostics = new TraceEventDiagnosticsHandler(new AbstractTraceEventHandler());
        SeekableByteChannel channel = Files.newByteChannel(Paths.get(args[0]));
        try (TraceDataChannelReader reader = new TraceDataChannelReader(channel, new TraceParser(diagnostics, null))) {
            reader.readToEnd(null);
        }
        // A TreeMap prints the names in sorted order.
        Map<String, Double> statistics = new TreeMap<>();
        diagnostics.putStatistics(statistics);
        statistics.forEach((name, value) -> System.out.printf("%s %.0f%n", name, value));
    }
}
