package sun.evtracing.processing.statistics.aggregator;

import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LongSummaryStatistics;
import java.util.Map;
import java.util.function.BiFunction;
import java.util.function.Function;

import sun.evtracing.processing.statistics.metadata.Contention;

/**
 * Sums the durations of the contentions it receives and, unless it is a leaf, splits them among
 * children by an element of each contention, such as its owner thread. Children are kept in the
 * order their elements were first seen.
 */
public class Aggregator implements ContentionProcessor {
    private final LongSummaryStatistics statistic = new LongSummaryStatistics();
    private final Map<Object, Aggregator> children = new LinkedHashMap<>();
    private final AggregationConfiguration config;
    private final AggregatorFactory<? extends Aggregator> childFactory;
    private final Function<Contention, Object> element;
    private final Object hiddenElement;
    private final BiFunction<AggregatorVisitor<?>, Object, Object> visit;

    /**
     * A leaf: a statistic and no children.
     */
    public Aggregator(AggregationConfiguration config) {
        this(config, null, null, null, null);
    }

    public Aggregator(AggregationConfiguration config, AggregatorFactory<? extends Aggregator> childFactory,
            Function<Contention, Object> element, Object hiddenElement,
            BiFunction<AggregatorVisitor<?>, Object, Object> visit) {
        this.config = config;
        this.childFactory = childFactory;
        this.element = element;
        this.hiddenElement = hiddenElement;
        this.visit = visit;
    }

    public LongSummaryStatistics statistic() {
        return statistic;
    }

    public Map<Object, Aggregator> children() {
        return children;
    }

    /**
     * Calls the visitor method of this aggregator's kind for one of its children's elements.
     */
    @SuppressWarnings("unchecked")
    public <T> T accept(AggregatorVisitor<T> visitor, Object element) {
        return (T) visit.apply(visitor, element);
    }

    @Override
    public void process(Contention contention) {
        statistic.accept(contention.duration);
        if (element != null) {
            children.computeIfAbsent(element.apply(contention), e -> childFactory.create()).process(contention);
        }
    }

    /**
     * Applies the duration filter: the children whose sum is below the threshold are combined into
     * one child under the hidden element. Then every child merges.
     */
    @Override
    public void merge() {
        long threshold = config.threshold(statistic.getSum());
        Aggregator hidden = null;
        for (Iterator<Aggregator> it = children.values().iterator(); it.hasNext();) {
            Aggregator child = it.next();
            if (child.statistic.getSum() < threshold) {
                it.remove();
                if (hidden == null) {
                    hidden = childFactory.create();
                }
                hidden.combine(child);
            }
        }
        if (hidden != null) {
            children.put(hiddenElement, hidden);
        }
        children.values().forEach(Aggregator::merge);
    }

    private void combine(Aggregator other) {
        statistic.combine(other.statistic);
        other.children.forEach((e, child) -> children.computeIfAbsent(e, k -> childFactory.create()).combine(child));
    }
}
