package sun.evtracing.processing.statistics.aggregator;

import sun.evtracing.parser.metadata.MethodFilter;

/**
 * The method blacklist and the duration filter of an aggregation. The absolute threshold is in
 * nanoseconds, the relative one a fraction of the parent's total.
 */
public class AggregationConfiguration {
    private final MethodFilter filter;
    private final boolean absoluteEnabled;
    private final boolean relativeEnabled;
    private final long absoluteThreshold;
    private final double relativeThreshold;

    public AggregationConfiguration(MethodFilter filter, boolean absoluteEnabled, boolean relativeEnabled,
            long absoluteThreshold, double relativeThreshold) {
        this.filter = filter;
        this.absoluteEnabled = absoluteEnabled;
        this.relativeEnabled = relativeEnabled;
        this.absoluteThreshold = absoluteThreshold;
        this.relativeThreshold = relativeThreshold;
    }

    public MethodFilter filter() {
        return filter;
    }

    /**
     * The threshold below which the children of a parent with this total are hidden, 0 when the
     * filter is off. With both filters on, the larger threshold wins.
     */
    public long threshold(long parentTotal) {
        long relative = (long) (parentTotal * relativeThreshold);
        if (absoluteEnabled && relativeEnabled) {
            return Math.max(relative, absoluteThreshold);
        } else if (absoluteEnabled) {
            return absoluteThreshold;
        }
        return relativeEnabled ? relative : 0;
    }
}
