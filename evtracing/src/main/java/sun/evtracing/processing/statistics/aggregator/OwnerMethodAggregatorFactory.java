package sun.evtracing.processing.statistics.aggregator;

import sun.evtracing.parser.metadata.JavaMethod;

/**
 * Splits contentions by the method where the owner released the lock.
 */
public class OwnerMethodAggregatorFactory extends ElementAggregatorFactory {
    public OwnerMethodAggregatorFactory(AggregatorFactory<? extends Aggregator> childFactory, AggregationConfiguration config) {
        super(childFactory, config, c -> method(c.ownerSite, config.filter()), JavaMethod.HIDDEN,
                (visitor, e) -> visitor.visitOwnerMethod((JavaMethod) e));
    }
}
