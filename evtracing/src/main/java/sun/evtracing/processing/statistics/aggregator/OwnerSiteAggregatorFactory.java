package sun.evtracing.processing.statistics.aggregator;

import sun.evtracing.parser.metadata.JavaStack;

/**
 * Splits contentions by the call chain where the owner released the lock.
 */
public class OwnerSiteAggregatorFactory extends ElementAggregatorFactory {
    public OwnerSiteAggregatorFactory(AggregatorFactory<? extends Aggregator> childFactory, AggregationConfiguration config) {
        super(childFactory, config, c -> c.ownerSite, JavaStack.HIDDEN,
                (visitor, e) -> visitor.visitOwnerSite((JavaStack) e, config.filter()));
    }
}
