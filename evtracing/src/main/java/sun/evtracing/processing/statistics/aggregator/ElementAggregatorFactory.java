package sun.evtracing.processing.statistics.aggregator;

import java.util.function.BiFunction;
import java.util.function.Function;

import sun.evtracing.parser.metadata.JavaMethod;
import sun.evtracing.parser.metadata.JavaStack;
import sun.evtracing.parser.metadata.JavaStackFrame;
import sun.evtracing.parser.metadata.MethodFilter;
import sun.evtracing.processing.statistics.metadata.Contention;

/**
 * What the nine drill-down factories share: each makes aggregators that split contentions by one
 * element, combine filtered children under one hidden element and visit with one visitor method.
 */
public class ElementAggregatorFactory implements AggregatorFactory<Aggregator> {
    private final AggregatorFactory<? extends Aggregator> childFactory;
    private final AggregationConfiguration config;
    private final Function<Contention, Object> element;
    private final Object hiddenElement;
    private final BiFunction<AggregatorVisitor<?>, Object, Object> visit;

    protected ElementAggregatorFactory(AggregatorFactory<? extends Aggregator> childFactory, AggregationConfiguration config,
            Function<Contention, Object> element, Object hiddenElement, BiFunction<AggregatorVisitor<?>, Object, Object> visit) {
        this.childFactory = childFactory;
        this.config = config;
        this.element = element;
        this.hiddenElement = hiddenElement;
        this.visit = visit;
    }

    @Override
    public Aggregator create() {
        return new Aggregator(config, childFactory, element, hiddenElement, visit);
    }

    /**
     * The method a site stands for: the first frame, from the executing one outwards, whose method
     * the filter does not match, or the executing frame if the filter matches all.
     */
    protected static JavaMethod method(JavaStack site, MethodFilter filter) {
        if (site == JavaStack.UNKNOWN) {
            return JavaMethod.UNKNOWN;
        } else if (site == JavaStack.READERS) {
            return JavaMethod.READERS;
        } else if (site == JavaStack.UNCONTENDED) {
            return JavaMethod.UNCONTENDED;
        } else if (site == JavaStack.HIDDEN) {
            return JavaMethod.HIDDEN;
        } else if (!site.isSet()) {
            return JavaMethod.MISSING;
        } else if (site.frameCount() == 0) {
            return JavaMethod.UNKNOWN;
        }
        for (JavaStackFrame frame : site) {
            if (!filter.matches(frame.method())) {
                return frame.method();
            }
        }
        return site.iterator().next().method();
    }
}
