/*
 * Builds aggregators that split contentions by contending stack, and gathers the children below
 * the threshold under JavaStack.HIDDEN.
 */
package sun.evtracing.processing.statistics.aggregator;

import sun.evtracing.parser.metadata.JavaStack;

/**
 * Splits contentions by the call chain where the thread waited.
 */
public class ContendingSiteAggregatorFactory extends ElementAggregatorFactory {
    public ContendingSiteAggregatorFactory(AggregatorFactory<? extends Aggregator> childFactory, AggregationConfiguration config) {
        // The whole stack is the key, and the configuration's method filter is passed only at
        // visit time.
        super(childFactory, config, c -> c.contendingSite, JavaStack.HIDDEN,
                (visitor, e) -> visitor.visitContendingSite((JavaStack) e, config.filter()));
    }
}
