/*
 * Plugs the owner thread of a contention, JavaThread.HIDDEN and visitOwnerThread into
 * ElementAggregatorFactory, so its aggregators split contentions by the thread that held the lock.
 */
package sun.evtracing.processing.statistics.aggregator;

import sun.evtracing.parser.metadata.JavaThread;

/**
 * Splits contentions by the thread that held the lock.
 */
public class OwnerThreadAggregatorFactory extends ElementAggregatorFactory {
    public OwnerThreadAggregatorFactory(AggregatorFactory<? extends Aggregator> childFactory, AggregationConfiguration config) {
        super(childFactory, config, c -> c.ownerThread, JavaThread.HIDDEN,
                (visitor, e) -> visitor.visitOwnerThread((JavaThread) e));
    }
}
