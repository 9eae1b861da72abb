package sun.evtracing.processing;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Map;

import sun.evtracing.parser.TraceEvent;
import sun.evtracing.parser.VMEndEvent;

/**
 * Events arrive buffer by buffer, that is thread by thread. This handler holds them and, when the
 * VM ends, passes them on in timestamp order (events with equal timestamps keep their order),
 * followed by the end event.
 */
public class TraceEventReorderHandler extends TraceEventUniversalHandler {
    private final TraceEventHandler delegate;
    private final List<TraceEvent> events = new ArrayList<>();

    public TraceEventReorderHandler(TraceEventHandler delegate) {
        this.delegate = delegate;
    }

    @Override
    public void handle(TraceEvent event) {
        events.add(event);
    }

    @Override
    public void endVM(VMEndEvent event) {
        events.sort(Comparator.comparingLong(TraceEvent::timestamp));
        events.forEach(e -> e.accept(delegate));
        events.clear();
        delegate.endVM(event);
    }

    @Override
    public void putStatistics(Map<String, Double> map) {
        delegate.putStatistics(map);
    }

    @Override
    public void resetStatistics() {
        delegate.resetStatistics();
    }
}
