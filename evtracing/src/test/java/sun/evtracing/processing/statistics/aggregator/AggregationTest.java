/*
 * Builds small aggregator trees the way the visualizer nests them, feeds them hand-made
 * contentions and checks the total at chosen tree nodes. The fields register classes, methods and
 * stacks in one MetadataStore. contentions() yields six contentions across three groups, and sum
 * walks a path of child keys down to one node's total. The tests cover owner-method grouping past
 * the blacklist, the duration filter merging small children under hidden elements, and replaying
 * cached contentions into a fresh tree, which must give the same tree as the first pass.
 */
package sun.evtracing.processing.statistics.aggregator;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.util.ArrayList;
import java.util.EnumSet;
import java.util.List;
import java.util.Map;
import java.util.regex.Pattern;

import org.junit.jupiter.api.Test;

import sun.evtracing.parser.metadata.JavaClass;
import sun.evtracing.parser.metadata.JavaMethod;
import sun.evtracing.parser.metadata.JavaStack;
import sun.evtracing.parser.metadata.JavaThread;
import sun.evtracing.parser.metadata.MethodFilter;
import sun.evtracing.processing.MetadataStore;
import sun.evtracing.processing.Sanity;
import sun.evtracing.processing.statistics.metadata.Contention;
import sun.evtracing.processing.statistics.metadata.Group;
import sun.evtracing.processing.statistics.metadata.JavaClassStack;
import sun.evtracing.processing.statistics.metadata.JavaObject;
import sun.evtracing.processing.statistics.metadata.JavaObjectStack;

/**
 * Aggregators nested as MainViewTopComponent.createAggregator nests them.
 */
class AggregationTest {
    /**
     * Shared by every helper, so the method ids that stack() passes to fill resolve to the methods
     * created in these fields.
     */
    private final MetadataStore store = new MetadataStore();
    /**
     * Its methods match the blacklist, so unlock is skipped when an owner method is chosen, unless
     * every frame of the stack is blacklisted.
     */
    private final JavaClass lock = cls(1, "java/util/concurrent/locks/ReentrantLock");
    private final JavaClass account = cls(2, "app/Account");
    private final JavaMethod unlock = method(10, lock, "unlock");
    private final JavaMethod deposit = method(11, account, "deposit");
    private final JavaMethod audit = method(12, account, "audit");
    // frame 0 in the blacklisted lock class, the caller outside it
    private final JavaStack depositSite = stack(100, 10, 11);
    /**
     * Same blacklisted frame 0 as depositSite, with audit as the first frame off the blacklist.
     */
    private final JavaStack auditSite = stack(101, 10, 12);
    /**
     * Holds only the blacklisted frame, so owner-method grouping falls back to frame 0, which is
     * unlock.
     */
    private final JavaStack lockOnlySite = stack(102, 10);
    private final JavaThread t1 = new JavaThread(1);
    private final JavaThread t2 = new JavaThread(2);
    /**
     * Matches unlock but not deposit or audit, as the sums in the first test show.
     */
    private final MethodFilter blacklist = new MethodFilter(new Pattern[]{Pattern.compile("java\\.util\\.concurrent\\.locks\\..*")});

    private JavaClass cls(long id, String name) {
        JavaClass c = store.getOrAddClass(id);
        c.set(7, name);
        return c;
    }

    private JavaMethod method(long id, JavaClass clazz, String name) {
        JavaMethod m = store.getOrAddMethod(id);
        m.set(clazz, name, "()V");
        return m;
    }

    /**
     * The ids are listed from frame 0 outward, and the int array passed along has one entry per
     * frame.
     */
    private JavaStack stack(long id, long... methods) {
        JavaStack s = store.getOrAddStack(id);
        s.fill(methods, new int[methods.length], store);
        return s;
    }

    /**
     * In every contention t1 contends at depositSite and t2 owns at ownerSite; only the group,
     * owner site, blocker class and duration vary, and the blocker stack holds a single object of
     * the given class.
     */
    private Contention contention(Group group, JavaStack ownerSite, JavaClass blockerClass, long duration) {
        JavaObjectStack blocker = new JavaObjectStack(new JavaObject[]{new JavaObject(0x10 + blockerClass.hashCode(), blockerClass)});
        return new Contention(group, t1, depositSite, t2, ownerSite, blocker, duration);
    }

    /**
     * Totals per group: Locks 500 + 300 + 100 + 40 = 940, Monitors 1000, Uncontended 7000; every
     * test's group filter leaves the Uncontended entry out.
     */
    private List<Contention> contentions() {
        List<Contention> list = new ArrayList<>();
        list.add(contention(Group.Locks, depositSite, lock, 500));
        list.add(contention(Group.Locks, auditSite, lock, 300));
        list.add(contention(Group.Locks, depositSite, lock, 100));
        list.add(contention(Group.Locks, lockOnlySite, lock, 40));
        list.add(contention(Group.Monitors, auditSite, account, 1000));
        list.add(contention(Group.Uncontended, JavaStack.UNCONTENDED, lock, 7000));
        return list;
    }

    /**
     * Factories are wrapped from the leaf outward, so the finished tree reads group, then blocker
     * class stack, then owner method, then leaf. Only the outermost factory is asked to create.
     */
    private Aggregator groupClassOwnerMethod(AggregationConfiguration config) {
        AggregatorFactory<? extends Aggregator> f = new LeafAggregatorFactory(config);
        f = new OwnerMethodAggregatorFactory(f, config);
        f = new BlockerClassAggregatorFactory(f, config);
        return new GroupAggregatorFactory(f, config).create();
    }

    /**
     * Each path element is the child key one level further down; a missing key makes get return
     * null, and the next step then throws.
     */
    private static long sum(Aggregator agg, Object... path) {
        for (Object element : path) {
            agg = agg.children().get(element);
        }
        return agg.statistic().getSum();
    }

    @Test
    void aggregatesPerElementWithTheFirstMethodOffTheBlacklist() {
        // Both flags are false and both thresholds are zero, so no child is merged and every
        // element keeps its own node.
        AggregationConfiguration config = new AggregationConfiguration(blacklist, false, false, 0, 0);
        Aggregator agg = groupClassOwnerMethod(config);
        // Only Locks and Monitors pass, so the 7000 ns Uncontended contention never reaches the
        // tree.
        GroupContentionFilter groups = new GroupContentionFilter(agg, EnumSet.of(Group.Locks, Group.Monitors));
        contentions().forEach(groups::process);
        groups.merge();

        // 1940 = 940 for Locks + 1000 for Monitors.
        assertEquals(1940, agg.statistic().getSum());
        JavaClassStack lockClasses = new JavaClassStack(new JavaClass[]{lock});
        assertEquals(940, sum(agg, Group.Locks));
        assertEquals(940, sum(agg, Group.Locks, lockClasses));
        // 600 = 500 + 100: both deposit contentions have unlock blacklisted at frame 0, so deposit
        // at frame 1 becomes the owner method.
        assertEquals(600, sum(agg, Group.Locks, lockClasses, deposit));
        assertEquals(300, sum(agg, Group.Locks, lockClasses, audit));
        assertEquals(40, sum(agg, Group.Locks, lockClasses, unlock), "all frames blacklisted: frame 0");
        assertEquals(1000, sum(agg, Group.Monitors, new JavaClassStack(new JavaClass[]{account}), audit));
        // Only the two selected groups get a child.
        assertEquals(2, agg.children().size());
        // Every group other than Uncontended is selected, so no time is counted as unaccounted.
        assertEquals(0, groups.unaccountedContentionTime());

        // the visitor method follows the aggregator's kind
        assertEquals("group Locks", agg.accept(new Names(), Group.Locks));
        Aggregator classes = agg.children().get(Group.Locks);
        // The class stack prints its classes in dotted form.
        assertEquals("class [java.util.concurrent.locks.ReentrantLock]", classes.accept(new Names(), lockClasses));
        assertEquals("owner method app.Account.deposit", classes.children().get(lockClasses).accept(new Names(), deposit));
    }

    @Test
    void durationFilterCombinesSmallChildrenUnderTheHiddenElement() {
        // 40% of the parent's total, or 100 ns, whichever is larger
        AggregationConfiguration config = new AggregationConfiguration(blacklist, true, true, 100, 0.4);
        AggregatorFactory<Aggregator> leaf = new LeafAggregatorFactory(config);
        // Here the tree is owner site over owner method over leaf, with no group level; the group
        // filter only removes contentions.
        Aggregator agg = new OwnerSiteAggregatorFactory(new OwnerMethodAggregatorFactory(leaf, config), config).create();
        // replay hands each cached contention to the filter; the progress callback does nothing
        // here.
        ContentionCacher.replay(contentions(), new GroupContentionFilter(agg, EnumSet.of(Group.Locks)), (done, outOf) -> { });

        // threshold 376: auditSite (300) and lockOnlySite (40) are combined, their children kept
        assertEquals(940, agg.statistic().getSum());
        // With threshold 376, depositSite at 600 keeps its own node and the other two sites become
        // one HIDDEN child.
        assertEquals(2, agg.children().size());
        assertEquals(600, sum(agg, depositSite, deposit));
        // 340 = 300 + 40.
        assertEquals(340, sum(agg, JavaStack.HIDDEN));
        // the combined child filters again: threshold 136 keeps audit and hides unlock
        Aggregator hidden = agg.children().get(JavaStack.HIDDEN);
        assertEquals(2, hidden.children().size());
        assertEquals(300, sum(hidden, audit));
        // unlock's 40 is below the threshold of 136, so it ends up under the method HIDDEN
        // element.
        assertEquals(40, sum(hidden, JavaMethod.HIDDEN));
    }

    @Test
    void replayGivesTheFirstPassesAggregateAndFiltersReportWhatTheyDrop() {
        AggregationConfiguration config = new AggregationConfiguration(blacklist, false, false, 0, 0);
        Aggregator first = groupClassOwnerMethod(config);
        // Only Locks pass, so the 1000 ns of Monitors counts as unaccounted.
        GroupContentionFilter groups = new GroupContentionFilter(first, EnumSet.of(Group.Locks));
        // The cacher sits in front of the group filter, so it keeps contentions of every group.
        ContentionCacher cacher = new ContentionCacher(groups);
        // The outermost filter drops the negative-duration contention before the cacher sees it.
        NegativeDurationContentionFilter negative = new NegativeDurationContentionFilter(cacher);
        List<Contention> input = contentions();
        // A seventh contention with a negative duration, which must be dropped with a warning.
        input.add(contention(Group.Locks, depositSite, lock, -5));
        // System.err is swapped for a buffer so that the printed warnings can be checked; finally
        // puts it back even if processing throws.
        PrintStream err = System.err;
        ByteArrayOutputStream warnings = new ByteArrayOutputStream();
        try {
            System.setErr(new PrintStream(warnings, true));
            input.forEach(negative::process);
            negative.merge();
            // Warnings are only collected during processing and are printed here, so this call has
            // to run before System.err is restored.
            Sanity.printCollectedWarnings();
        } finally {
            System.setErr(err);
        }
        assertTrue(warnings.toString().contains("negative duration"), warnings.toString());
        // Six: the negative one is gone, while the Monitors and Uncontended ones are kept.
        assertEquals(6, cacher.complete().size());
        // Monitors are unaccounted, Uncontended is not
        assertEquals(1000, groups.unaccountedContentionTime());

        // A second tree with the same configuration receives only the cached contentions.
        Aggregator second = groupClassOwnerMethod(config);
        List<int[]> progress = new ArrayList<>();
        ContentionCacher.replay(cacher.complete(), new GroupContentionFilter(second, EnumSet.of(Group.Locks)),
                (done, outOf) -> progress.add(new int[]{done, outOf}));
        // The callback ran once for each cached contention, the last time with done = 6.
        assertEquals(6, progress.size());
        assertEquals(6, progress.get(5)[0]);
        assertEquals(first.statistic().getSum(), second.statistic().getSum());
        // Compares the whole trees, keys and child order included.
        assertEquals(describe(first), describe(second));
    }

    /**
     * Renders a node as its sum followed by each child's key and rendering inside braces, so equal
     * strings mean equal totals at every node and the same children in the same iteration order.
     */
    private static String describe(Aggregator agg) {
        StringBuilder sb = new StringBuilder().append(agg.statistic().getSum()).append('{');
        for (Map.Entry<Object, Aggregator> child : agg.children().entrySet()) {
            sb.append(child.getKey()).append('=').append(describe(child.getValue())).append(',');
        }
        return sb.append('}').toString();
    }

    /**
     * Returns a fixed label for each kind; only the group, blocker class and owner method labels
     * include the element, and those are the three kinds the first test visits.
     */
    private static class Names implements AggregatorVisitor<String> {
        public String visitBlocker(JavaObjectStack blocker) {
            return "blocker";
        }

        public String visitBlockerClass(JavaClassStack blockerClass) {
            return "class " + java.util.Arrays.toString(blockerClass.classes());
        }

        public String visitContendingMethod(JavaMethod method) {
            return "contending method";
        }

        public String visitOwnerMethod(JavaMethod method) {
            return "owner method " + method.prettyName(false);
        }

        public String visitContendingSite(JavaStack site, MethodFilter filter) {
            return "contending site";
        }

        public String visitOwnerSite(JavaStack site, MethodFilter filter) {
            return "owner site";
        }

        public String visitContendingThread(JavaThread thread) {
            return "contending thread";
        }

        public String visitOwnerThread(JavaThread thread) {
            return "owner thread";
        }

        public String visitGroup(Group group) {
            return "group " + group;
        }
    }
}
