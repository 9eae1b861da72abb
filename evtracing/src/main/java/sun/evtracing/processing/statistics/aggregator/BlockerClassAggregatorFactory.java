/*
 * Builds aggregators that split contentions by the classes of their blocker objects, and gathers
 * the children below the threshold under JavaClassStack.HIDDEN.
 */
package sun.evtracing.processing.statistics.aggregator;

import java.util.Arrays;

import sun.evtracing.parser.metadata.JavaClass;
import sun.evtracing.processing.statistics.metadata.JavaClassStack;
import sun.evtracing.processing.statistics.metadata.JavaObject;

/**
 * Splits contentions by the classes of the objects the thread was blocked on.
 */
public class BlockerClassAggregatorFactory extends ElementAggregatorFactory {
    public BlockerClassAggregatorFactory(AggregatorFactory<? extends Aggregator> childFactory, AggregationConfiguration config) {
        // A new class stack is built for each contention, mapping each blocker object to its class
        // in order. Children combine only as far as JavaClassStack equality matches separately
        // built stacks.
        super(childFactory, config,
                c -> new JavaClassStack(Arrays.stream(c.blocker.objects()).map(JavaObject::clazz).toArray(JavaClass[]::new)),
                JavaClassStack.HIDDEN, (visitor, e) -> visitor.visitBlockerClass((JavaClassStack) e));
    }
}
