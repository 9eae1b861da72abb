package sun.evtracing.processing.statistics.aggregator;

/**
 * Makes the aggregators of one drill-down level.
 */
public interface AggregatorFactory<A extends Aggregator> {
    A create();
}
