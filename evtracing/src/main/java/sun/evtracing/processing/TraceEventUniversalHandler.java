/*
 * Adapts the per-kind TraceEventHandler callbacks to a single entry point. Each event callback
 * passes its event straight to the abstract handle, so a subclass writes one method and receives
 * thread, park, monitor, safepoint, VM-end, metadata and group events alike. No state is kept
 * here, and nothing is filtered, reordered or dropped on the way to handle.
 */
package sun.evtracing.processing;

import java.util.Map;

import sun.evtracing.parser.ClassLoaderUnloadEvent;
import sun.evtracing.parser.ClassMetadataEvent;
import sun.evtracing.parser.GroupEvent;
import sun.evtracing.parser.IdenticalStacksMetadataEvent;
import sun.evtracing.parser.MetadataResetEvent;
import sun.evtracing.parser.MethodMetadataEvent;
import sun.evtracing.parser.MonitorContendedEnterEvent;
import sun.evtracing.parser.MonitorContendedEnteredEvent;
import sun.evtracing.parser.MonitorContendedExitedEvent;
import sun.evtracing.parser.MonitorDeflateEvent;
import sun.evtracing.parser.MonitorDummyEvent;
import sun.evtracing.parser.MonitorInflateEvent;
import sun.evtracing.parser.SafepointBeginEvent;
import sun.evtracing.parser.SafepointEndEvent;
import sun.evtracing.parser.StackMetadataEvent;
import sun.evtracing.parser.ThreadExitEvent;
import sun.evtracing.parser.ThreadInterruptEvent;
import sun.evtracing.parser.ThreadNameChangeEvent;
import sun.evtracing.parser.ThreadParkBeginEvent;
import sun.evtracing.parser.ThreadParkEndEvent;
import sun.evtracing.parser.ThreadStartEvent;
import sun.evtracing.parser.ThreadStateChangeEvent;
import sun.evtracing.parser.ThreadUnparkEvent;
import sun.evtracing.parser.TraceEvent;
import sun.evtracing.parser.VMEndEvent;

/**
 * Sends every event to one method, handle. The statistics calls do nothing unless overridden.
 */
public abstract class TraceEventUniversalHandler implements TraceEventHandler {
    /**
     * Receives each event unchanged from whichever callback the caller used. The callback kind is
     * not passed along, so an implementation that must tell events apart has to inspect the event
     * object itself.
     */
    public abstract void handle(TraceEvent event);

    /**
     * Each event callback from here on does only this forwarding. handle therefore sees events in
     * exactly the order the caller delivers them. A subclass that overrides one callback takes
     * that kind out of the common path unless it calls handle itself.
     */
    @Override
    public void threadStart(ThreadStartEvent event) {
        handle(event);
    }

    @Override
    public void threadNameChange(ThreadNameChangeEvent event) {
        handle(event);
    }

    @Override
    public void threadStateChange(ThreadStateChangeEvent event) {
        handle(event);
    }

    @Override
    public void threadInterrupt(ThreadInterruptEvent event) {
        handle(event);
    }

    @Override
    public void threadExit(ThreadExitEvent event) {
        handle(event);
    }

    @Override
    public void threadParkBegin(ThreadParkBeginEvent event) {
        handle(event);
    }

    @Override
    public void threadParkEnd(ThreadParkEndEvent event) {
        handle(event);
    }

    @Override
    public void threadUnpark(ThreadUnparkEvent event) {
        handle(event);
    }

    @Override
    public void monitorContendedEnter(MonitorContendedEnterEvent event) {
        handle(event);
    }

    @Override
    public void monitorDeflate(MonitorDeflateEvent event) {
        handle(event);
    }

    @Override
    public void monitorContendedEntered(MonitorContendedEnteredEvent event) {
        handle(event);
    }

    @Override
    public void monitorContendedExited(MonitorContendedExitedEvent event) {
        handle(event);
    }

    @Override
    public void monitorDummy(MonitorDummyEvent event) {
        handle(event);
    }

    @Override
    public void safepointBegin(SafepointBeginEvent event) {
        handle(event);
    }

    @Override
    public void safepointEnd(SafepointEndEvent event) {
        handle(event);
    }

    /**
     * The end of the VM arrives like any other event, and no separate completion step runs here. A
     * subclass that must finish work at the end has to recognise this event inside handle.
     */
    @Override
    public void endVM(VMEndEvent event) {
        handle(event);
    }

    @Override
    public void monitorInflate(MonitorInflateEvent event) {
        handle(event);
    }

    /**
     * Metadata events reach the same handle as runtime events, so one implementation sees class,
     * method, stack and reset records interleaved with the events that refer to them.
     */
    @Override
    public void classMetadata(ClassMetadataEvent event) {
        handle(event);
    }

    @Override
    public void methodMetadata(MethodMetadataEvent event) {
        handle(event);
    }

    @Override
    public void classLoaderUnload(ClassLoaderUnloadEvent event) {
        handle(event);
    }

    @Override
    public void stackMetadata(StackMetadataEvent event) {
        handle(event);
    }

    @Override
    public void identicalStacksMetadata(IdenticalStacksMetadataEvent event) {
        handle(event);
    }

    @Override
    public void metadataReset(MetadataResetEvent event) {
        handle(event);
    }

    /**
     * Group events are forwarded too, with no pairing to the park or monitor event they accompany.
     */
    @Override
    public void group(GroupEvent event) {
        handle(event);
    }

    /**
     * Adds nothing, so a caller's map comes back exactly as it was passed in.
     */
    @Override
    public void putStatistics(Map<String, Double> map) {}

    /**
     * There are no counters here, so a reset has nothing to clear.
     */
    @Override
    public void resetStatistics() {}
}
