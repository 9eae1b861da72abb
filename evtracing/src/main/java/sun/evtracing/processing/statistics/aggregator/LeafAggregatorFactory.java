package sun.evtracing.processing.statistics.aggregator;

/**
 * Makes the aggregators of the last level, which only sum.
 */
public class LeafAggregatorFactory implements AggregatorFactory<Aggregator> {
    private final AggregationConfiguration config;

    public LeafAggregatorFactory(AggregationConfiguration config) {
        this.config = config;
    }

    @Override
    public Aggregator create() {
        return new Aggregator(config);
    }
}
