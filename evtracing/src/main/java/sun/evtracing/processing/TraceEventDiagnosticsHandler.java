/*
 * Counts each event under its type's ordinal, then hands it to the delegate through
 * event.accept(), which calls the matching callback. putStatistics adds one entry per type, keyed
 * "event_count_" plus the type name and stored as a double, so 3 counted events give 3.0, and then
 * asks the delegate for its own entries.
 */
package sun.evtracing.processing;

import java.util.Arrays;
import java.util.Map;

import sun.evtracing.parser.TraceEvent;
import sun.evtracing.parser.TraceEvents;

public class TraceEventDiagnosticsHandler extends TraceEventUniversalHandler {
    private final TraceEventHandler delegate;
    private final long[] counters = new long[TraceEvents.TraceEventType.values().length];

    public TraceEventDiagnosticsHandler(TraceEventHandler delegate) {
        this.delegate = delegate;
    }

    @Override
    public void handle(TraceEvent event) {
        int index = event.type().ordinal();
        counters[index]++;

        event.accept(delegate);
    }

    @Override
    public void putStatistics(Map<String, Double> map) {
        for (int i = 0; i < counters.length; ++i) {
            map.put("event_count_" + TraceEvents.TraceEventType.values()[i].name(), (double)counters[i]);
        }
        delegate.putStatistics(map);
    }

    @Override
    public void resetStatistics() {
        Arrays.fill(counters, 0);
        delegate.resetStatistics();
    }
}
