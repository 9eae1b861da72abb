/*
 * Builds aggregators that split contentions by their blocker object stack, and gathers the
 * children below the threshold under JavaObjectStack.HIDDEN.
 */
package sun.evtracing.processing.statistics.aggregator;

import sun.evtracing.processing.statistics.metadata.JavaObjectStack;

/**
 * Splits contentions by the objects the thread was blocked on.
 */
public class BlockerAggregatorFactory extends ElementAggregatorFactory {
    public BlockerAggregatorFactory(AggregatorFactory<? extends Aggregator> childFactory, AggregationConfiguration config) {
        // The key is the contention's blocker field as it stands, so children are separated by
        // JavaObjectStack equality.
        super(childFactory, config, c -> c.blocker, JavaObjectStack.HIDDEN,
                (visitor, e) -> visitor.visitBlocker((JavaObjectStack) e));
    }
}
