/*
 * Turns the example's text events into a binary trace in a temporary directory and checks the
 * totals that the drill-down aggregator collects from it. A window is built only to create the
 * aggregator. The events then flow from the reader through metadata resolution, reordering, the
 * visualize handler, a filter of negative durations, the cacher and a group filter into that
 * aggregator. The assertions walk the aggregator's children by group, class, owner method and
 * owner call site.
 */
package at.jku.mevss.concurrencyvisualizer;

import static org.junit.jupiter.api.Assertions.assertEquals;

import at.jku.mevss.concurrencyvisualizer.handler.TraceEventVisualizeHandler;

import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Arrays;
import java.util.EnumSet;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Pattern;

import javax.swing.SwingUtilities;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import sun.evtracing.parser.TraceParser;
import sun.evtracing.parser.metadata.JavaClass;
import sun.evtracing.parser.metadata.JavaMethod;
import sun.evtracing.parser.metadata.JavaStack;
import sun.evtracing.processing.TraceEventMetadataResolveHandler;
import sun.evtracing.processing.TraceEventReorderHandler;
import sun.evtracing.processing.io.TraceDataChannelReader;
import sun.evtracing.processing.statistics.aggregator.Aggregator;
import sun.evtracing.processing.statistics.aggregator.ContentionCacher;
import sun.evtracing.processing.statistics.aggregator.GroupContentionFilter;
import sun.evtracing.processing.statistics.aggregator.NegativeDurationContentionFilter;
import sun.evtracing.processing.statistics.metadata.Contention;
import sun.evtracing.processing.statistics.metadata.Group;
import sun.evtracing.processing.statistics.metadata.JavaClassStack;

import stubs.TraceWriter;

/**
 * The analysis of stubs/example.events through the chain exactly as AnalyzeWorker joins it.
 */
class AnalysisChainTest {
    @TempDir
    Path dir;

    @Test
    void exampleTraceAggregatesByGroupObjectClassOwnerMethodAndOwnerCallChain() throws Exception {
        Path trace = dir.resolve("example.trc");
        Files.write(trace, TraceWriter.write(new String(Files.readAllBytes(Paths.get("../stubs/example.events")), "UTF-8")));
        // The window must be built on the event dispatch thread; the one-element array carries it
        // out of the lambda.
        MainViewTopComponent[] window = new MainViewTopComponent[1];
        SwingUtilities.invokeAndWait(() -> window[0] = new MainViewTopComponent());
        // The drill-down levels, in the order the assertions walk them: group, blocking class,
        // owner method, owner call site, then no further split.
        Aggregator agg = window[0].createAggregator(Arrays.asList(DrillDown.GROUP, DrillDown.BLOCKER_CLASS,
                DrillDown.OWNER_METHOD, DrillDown.OWNER_SITE, DrillDown.NONE));

        // Only monitor and lock contentions reach the aggregator; time in other groups is counted
        // by the filter as unaccounted.
        GroupContentionFilter groupFilter = new GroupContentionFilter(agg, EnumSet.of(Group.Monitors, Group.Locks));
        ContentionCacher cacher = new ContentionCacher(groupFilter);
        // The class name is quoted so that it matches literally, dollar sign included; the
        // visualize handler drops contentions on this class, which removes the example's cond
        // wait.
        Pattern condWait = Pattern.compile(Pattern.quote("java.util.concurrent.locks.AbstractQueuedSynchronizer$ConditionObject"));
        TraceEventVisualizeHandler visualize = new TraceEventVisualizeHandler(new NegativeDurationContentionFilter(cacher), new Pattern[]{condWait});
        TraceParser parser = new TraceParser(new TraceEventMetadataResolveHandler(new TraceEventReorderHandler(visualize)), null);
        try (TraceDataChannelReader reader = new TraceDataChannelReader(Files.newByteChannel(trace), parser)) {
            reader.readToEnd(null);
        }

        // complete() is called only after the reader has been closed, so the cacher has seen every
        // contention of the trace.
        List<Contention> contentions = cacher.complete();
        // two unparked parks, the timed park, five monitor segments; the cond wait is dropped
        assertEquals(8, contentions.size());
        assertEquals("teller-2", contentions.get(0).contendingThread.name());
        // All contention time in the example falls in the two selected groups, so the filter sets
        // nothing aside.
        assertEquals(0, groupFilter.unaccountedContentionTime(), "uncontended time is not unaccounted");
        // 1950 ns in all: 1000 on the lock and 950 on the Account monitor, as the checks below
        // split it.
        assertEquals(1950, agg.statistic().getSum());

        Map<String, Aggregator> classes = byName(agg.children().get(Group.Locks));
        Aggregator lockMethods = classes.get("java/util/concurrent/locks/ReentrantLock$NonfairSync");
        Map<String, Aggregator> owners = byName(lockMethods);
        assertEquals(1000, owners.get("transfer").statistic().getSum(), "the blacklisted unlock frame is skipped");

        Aggregator accountMethods = byName(agg.children().get(Group.Monitors)).get("app/Account");
        Aggregator deposit = byName(accountMethods).get("deposit");
        assertEquals(950, deposit.statistic().getSum());
        Map<Integer, Long> bySiteBci = new HashMap<>();
        // Keys each call site of deposit by the bytecode index of its top frame, so the check does
        // not depend on the order of the children.
        deposit.children().forEach((site, child) ->
                bySiteBci.put(((JavaStack) site).iterator().next().bci(), child.statistic().getSum()));
        // The two sites add up to the whole deposit total: 600 + 350 = 950.
        assertEquals(Map.of(18, 600L, 9, 350L), bySiteBci);
    }

    /**
     * Names a child by its method name, or by the first class of its class stack at the class
     * level; if two children share a name, the last one kept wins.
     */
    private static Map<String, Aggregator> byName(Aggregator agg) {
        Map<String, Aggregator> named = new HashMap<>();
        agg.children().forEach((element, child) -> named.put(element instanceof JavaMethod ? ((JavaMethod) element).name()
                : ((JavaClassStack) element).classes()[0].name(), child));
        return named;
    }
}
