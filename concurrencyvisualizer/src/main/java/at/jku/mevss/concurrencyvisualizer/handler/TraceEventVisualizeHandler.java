/*
 * Routes parsed trace events to analysers that share one ThreadAnalyser built over the given
 * ContentionProcessor. Park, unpark, interrupt and group events go to a ParkAnalyser kept per
 * thread identifier and created on first use; all of them share one park-blocker dispatcher.
 * Monitor events go to a MonitorAnalyser kept per monitor, which exists only from its inflate
 * event until its deflate event. At VM end the thread analyser is finished before the processor
 * merges, and then the collected sanity warnings are printed.
 */
package at.jku.mevss.concurrencyvisualizer.handler;

import java.util.HashMap;
import java.util.Map;
import java.util.regex.Pattern;

import sun.evtracing.parser.GroupEvent;
import sun.evtracing.parser.MonitorContendedEnterEvent;
import sun.evtracing.parser.MonitorContendedEnteredEvent;
import sun.evtracing.parser.MonitorContendedExitedEvent;
import sun.evtracing.parser.MonitorDeflateEvent;
import sun.evtracing.parser.MonitorInflateEvent;
import sun.evtracing.parser.ThreadExitEvent;
import sun.evtracing.parser.ThreadInterruptEvent;
import sun.evtracing.parser.ThreadParkBeginEvent;
import sun.evtracing.parser.ThreadParkEndEvent;
import sun.evtracing.parser.ThreadStartEvent;
import sun.evtracing.parser.ThreadUnparkEvent;
import sun.evtracing.parser.VMEndEvent;
import sun.evtracing.processing.AbstractTraceEventHandler;
import sun.evtracing.processing.Sanity;
import sun.evtracing.processing.statistics.MonitorAnalyser;
import sun.evtracing.processing.statistics.ParkAnalyser;
import sun.evtracing.processing.statistics.ParkBlockerAnalyser;
import sun.evtracing.processing.statistics.ParkBlockerDispatcher;
import sun.evtracing.processing.statistics.ThreadAnalyser;
import sun.evtracing.processing.statistics.aggregator.ContentionProcessor;

public class TraceEventVisualizeHandler extends AbstractTraceEventHandler {

    /**
     * Keyed by thread identifier; entries are never removed, so a thread keeps its analyser for
     * the whole trace.
     */
    private final Map<Long, ParkAnalyser> parkAnalysers = new HashMap<>();

    /**
     * Holds a ParkBlockerDispatcher that all ParkAnalysers share, built with the condition-wait
     * patterns.
     */
    private final ParkBlockerAnalyser parkBlockerDispatcher;

    private final Map<Long, MonitorAnalyser> monitorAnalysers = new HashMap<>();

    private final ThreadAnalyser threadAnalyser;

    private final ContentionProcessor processor;

    public TraceEventVisualizeHandler(final ContentionProcessor processor, final Pattern[] condWaitPatterns) {
        this.processor = processor;
        this.threadAnalyser = new ThreadAnalyser(processor);
        // The dispatcher needs the thread analyser, so the thread analyser must be built first.
        this.parkBlockerDispatcher = new ParkBlockerDispatcher(threadAnalyser, condWaitPatterns);
    }

    public void threadStart(final ThreadStartEvent event) {
        threadAnalyser.start(event);
    }

    public void threadExit(final ThreadExitEvent event) {
        threadAnalyser.exit(event);
    }

    @Override
    public void endVM(final VMEndEvent event) {
        // The thread analyser is closed before the merge so its last data reaches the processor,
        // and warnings are printed only once every analysis is done.
        threadAnalyser.endVM(event);
        processor.merge();
        Sanity.printCollectedWarnings();
    }

    /**
     * Returns the analyser for the thread, creating it on the first event that names that thread,
     * whichever event kind comes first.
     */
    private ParkAnalyser getOrCreateParkAnalyser(final long thread) {
        return this.parkAnalysers.computeIfAbsent(thread, t -> new ParkAnalyser(parkBlockerDispatcher));
    }

    public void threadParkBegin(final ThreadParkBeginEvent event) {
        getOrCreateParkAnalyser(event.thread().identifier()).begin(event);
    }

    public void threadParkEnd(final ThreadParkEndEvent event) {
        getOrCreateParkAnalyser(event.thread().identifier()).end(event);
    }

    public void threadUnpark(final ThreadUnparkEvent event) {
        // Keyed by the unparked thread, not by the thread doing the unpark, so the event reaches
        // the analyser of the parked thread.
        getOrCreateParkAnalyser(event.unparkedThread().identifier()).unpark(event);
    }

    public void threadInterrupt(final ThreadInterruptEvent event) {
        getOrCreateParkAnalyser(event.affectedThread().identifier()).interrupt(event);
    }

    public void group(final GroupEvent event) {
        this.getOrCreateParkAnalyser(event.thread().identifier()).group(event);
    }

    public void monitorInflate(final MonitorInflateEvent event) {
        // Each monitor may be inflated only once before its deflate; a second inflate would
        // replace the existing analyser and its state.
        assert !this.monitorAnalysers.containsKey(event.monitor());
        this.monitorAnalysers.put(event.monitor(), MonitorAnalyser.forInflate(event, threadAnalyser));
    }

    public void monitorContendedEnter(final MonitorContendedEnterEvent event) {
        // The monitor must have been inflated and not yet deflated; otherwise get returns null.
        this.monitorAnalysers.get(event.monitor()).enter(event);
    }

    public void monitorContendedEntered(final MonitorContendedEnteredEvent event) {
        this.monitorAnalysers.get(event.monitor()).entered(event);
    }

    public void monitorContendedExited(final MonitorContendedExitedEvent event) {
        this.monitorAnalysers.get(event.monitor()).exited(event);
    }

    public void monitorDeflate(final MonitorDeflateEvent event) {
        // Removing the entry lets a later inflate of the same monitor start a new analyser.
        this.monitorAnalysers.remove(event.monitor()).deflate(event);
    }

}
