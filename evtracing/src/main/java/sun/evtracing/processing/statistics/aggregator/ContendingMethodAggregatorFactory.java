/*
 * Builds aggregators that split contentions by contending method, and gathers the children below
 * the threshold under JavaMethod.HIDDEN.
 */
package sun.evtracing.processing.statistics.aggregator;

import sun.evtracing.parser.metadata.JavaMethod;

/**
 * Splits contentions by the method where the thread waited.
 */
public class ContendingMethodAggregatorFactory extends ElementAggregatorFactory {
    public ContendingMethodAggregatorFactory(AggregatorFactory<? extends Aggregator> childFactory, AggregationConfiguration config) {
        // The key is computed by method from the contending site and the configuration's filter,
        // which is read again for each contention.
        super(childFactory, config, c -> method(c.contendingSite, config.filter()), JavaMethod.HIDDEN,
                (visitor, e) -> visitor.visitContendingMethod((JavaMethod) e));
    }
}
