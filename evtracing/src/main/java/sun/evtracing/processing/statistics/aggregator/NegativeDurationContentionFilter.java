package sun.evtracing.processing.statistics.aggregator;

import sun.evtracing.processing.Sanity;
import sun.evtracing.processing.statistics.metadata.Contention;

/**
 * Drops contentions with a negative duration, which only a broken trace gives, with a warning.
 */
public class NegativeDurationContentionFilter implements ContentionProcessor {
    private final ContentionProcessor next;

    public NegativeDurationContentionFilter(ContentionProcessor next) {
        this.next = next;
    }

    @Override
    public void process(Contention contention) {
        if (contention.duration < 0) {
            Sanity.warn("contention with a negative duration dropped");
        } else {
            next.process(contention);
        }
    }

    @Override
    public void merge() {
        next.merge();
    }
}
