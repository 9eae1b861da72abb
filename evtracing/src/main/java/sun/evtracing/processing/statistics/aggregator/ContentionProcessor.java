package sun.evtracing.processing.statistics.aggregator;

import sun.evtracing.processing.statistics.metadata.Contention;

/**
 * A stage that contentions pass through. merge is called once all contentions are in.
 */
public interface ContentionProcessor {
    void process(Contention contention);

    void merge();
}
