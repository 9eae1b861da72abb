/*
 * Plugs the group field of a contention, Group.Hidden and the visitor's visitGroup into
 * ElementAggregatorFactory, so the aggregators it creates split contentions by their kind.
 */
package sun.evtracing.processing.statistics.aggregator;

import sun.evtracing.processing.statistics.metadata.Group;

/**
 * Splits contentions by the group of the contention.
 */
public class GroupAggregatorFactory extends ElementAggregatorFactory {
    public GroupAggregatorFactory(AggregatorFactory<? extends Aggregator> childFactory, AggregationConfiguration config) {
        super(childFactory, config, c -> c.group, Group.Hidden,
                (visitor, e) -> visitor.visitGroup((Group) e));
    }
}
