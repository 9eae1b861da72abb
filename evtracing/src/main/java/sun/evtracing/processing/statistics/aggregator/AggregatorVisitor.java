/*
 * Declares one method per kind of drill-down element. Each element factory's visit function casts
 * a child's key to that kind's type and calls the matching method here, so a visitor returns a T
 * for whatever key it is given.
 */
package sun.evtracing.processing.statistics.aggregator;

import sun.evtracing.parser.metadata.JavaMethod;
import sun.evtracing.parser.metadata.JavaStack;
import sun.evtracing.parser.metadata.JavaThread;
import sun.evtracing.parser.metadata.MethodFilter;
import sun.evtracing.processing.statistics.metadata.Group;
import sun.evtracing.processing.statistics.metadata.JavaClassStack;
import sun.evtracing.processing.statistics.metadata.JavaObjectStack;

/**
 * One method per kind of drill-down element; Aggregator.accept calls the one of its kind.
 */
public interface AggregatorVisitor<T> {
    T visitBlocker(JavaObjectStack blocker);

    T visitBlockerClass(JavaClassStack blockerClass);

    T visitContendingMethod(JavaMethod method);

    T visitOwnerMethod(JavaMethod method);

    /**
     * The site methods also receive a method filter. The contending-site factory passes its
     * configuration's filter here.
     */
    T visitContendingSite(JavaStack site, MethodFilter filter);

    T visitOwnerSite(JavaStack site, MethodFilter filter);

    T visitContendingThread(JavaThread thread);

    T visitOwnerThread(JavaThread thread);

    T visitGroup(Group group);
}
