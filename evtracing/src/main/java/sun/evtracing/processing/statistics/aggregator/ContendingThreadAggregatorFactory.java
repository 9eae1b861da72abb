/*
 * Builds aggregators that split contentions by the waiting thread, and gathers the children below
 * the threshold under JavaThread.HIDDEN.
 */
package sun.evtracing.processing.statistics.aggregator;

import sun.evtracing.parser.metadata.JavaThread;

/**
 * Splits contentions by the thread that waited.
 */
public class ContendingThreadAggregatorFactory extends ElementAggregatorFactory {
    /**
     * The key is the contention's contendingThread field, used as it stands.
     */
    public ContendingThreadAggregatorFactory(AggregatorFactory<? extends Aggregator> childFactory, AggregationConfiguration config) {
        super(childFactory, config, c -> c.contendingThread, JavaThread.HIDDEN,
                (visitor, e) -> visitor.visitContendingThread((JavaThread) e));
    }
}
