/*
 * Forwards every TraceEventHandler callback and both statistics calls, unchanged and in the order
 * received, to one handler fixed at construction. A subclass overrides just the callbacks it wants
 * to observe or alter and calls super, or the handler from delegateHandler(), to pass the event
 * on; leaving that call out drops the event for everything downstream. Delegating handlers can be
 * stacked so one event stream runs through several stages. Exceptions thrown by the delegate reach
 * the caller unchanged.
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
import sun.evtracing.parser.VMEndEvent;

public class DelegateTraceEventHandler implements TraceEventHandler {
    private final TraceEventHandler delegateHandler;

    /**
     * The delegate is stored as given; a null one fails only at the first forwarded call.
     */
    public DelegateTraceEventHandler(TraceEventHandler delegateHandler) {
        this.delegateHandler = delegateHandler;
    }

    /**
     * Lets a subclass reach the delegate directly, for example to forward an event other than the
     * one it received.
     */
    protected TraceEventHandler delegateHandler() {
        return delegateHandler;
    }

    @Override
    public void threadStart(ThreadStartEvent event) {
        delegateHandler.threadStart(event);
    }

    @Override
    public void threadNameChange(ThreadNameChangeEvent event) {
        delegateHandler.threadNameChange(event);
    }

    @Override
    public void threadStateChange(ThreadStateChangeEvent event) {
        delegateHandler.threadStateChange(event);
    }

    @Override
    public void threadInterrupt(ThreadInterruptEvent event) {
        delegateHandler.threadInterrupt(event);
    }

    /**
     * Forwarding returns only after the delegate has handled the event, so a subclass can act both
     * before and after calling super.
     */
    @Override
    public void threadExit(ThreadExitEvent event) {
        delegateHandler.threadExit(event);
    }

    @Override
    public void threadParkBegin(ThreadParkBeginEvent event) {
        delegateHandler.threadParkBegin(event);
    }

    @Override
    public void threadParkEnd(ThreadParkEndEvent event) {
        delegateHandler.threadParkEnd(event);
    }

    @Override
    public void threadUnpark(ThreadUnparkEvent event) {
        delegateHandler.threadUnpark(event);
    }

    @Override
    public void monitorContendedEnter(MonitorContendedEnterEvent event) {
        delegateHandler.monitorContendedEnter(event);
    }

    @Override
    public void monitorContendedEntered(MonitorContendedEnteredEvent event) {
        delegateHandler.monitorContendedEntered(event);
    }

    @Override
    public void monitorContendedExited(MonitorContendedExitedEvent event) {
        delegateHandler.monitorContendedExited(event);
    }

    @Override
    public void monitorDummy(MonitorDummyEvent event) {
        delegateHandler.monitorDummy(event);
    }

    @Override
    public void safepointBegin(SafepointBeginEvent event) {
        delegateHandler.safepointBegin(event);
    }

    @Override
    public void safepointEnd(SafepointEndEvent event) {
        delegateHandler.safepointEnd(event);
    }

    @Override
    public void endVM(VMEndEvent event) {
        delegateHandler.endVM(event);
    }

    @Override
    public void monitorInflate(MonitorInflateEvent event) {
        delegateHandler.monitorInflate(event);
    }

    @Override
    public void monitorDeflate(MonitorDeflateEvent event) {
        delegateHandler.monitorDeflate(event);
    }

    @Override
    public void classMetadata(ClassMetadataEvent event) {
        delegateHandler.classMetadata(event);
    }

    @Override
    public void methodMetadata(MethodMetadataEvent event) {
        delegateHandler.methodMetadata(event);
    }

    /**
     * Where an overriding subclass places its call to super decides whether its own work runs
     * before or after the delegate sees the unload.
     */
    @Override
    public void classLoaderUnload(ClassLoaderUnloadEvent event) {
        delegateHandler.classLoaderUnload(event);
    }

    @Override
    public void stackMetadata(StackMetadataEvent event) {
        delegateHandler.stackMetadata(event);
    }

    @Override
    public void identicalStacksMetadata(IdenticalStacksMetadataEvent event) {
        delegateHandler.identicalStacksMetadata(event);
    }

    /**
     * A subclass keeping its own metadata maps can clear them here and still call super so
     * downstream handlers reset too.
     */
    @Override
    public void metadataReset(MetadataResetEvent event) {
        delegateHandler.metadataReset(event);
    }

    /**
     * The delegate adds its entries to the same map this call received, so one map collects the
     * statistics of every stage in a chain.
     */
    @Override
    public void putStatistics(Map<String, Double> map) {
        delegateHandler.putStatistics(map);
    }

    @Override
    public void resetStatistics() {
        // A subclass with counters should clear them and call super so the whole chain restarts
        // from zero together.
        delegateHandler.resetStatistics();
    }

    @Override
    public void group(GroupEvent event) {
        // Group events are forwarded like all others; no grouping is done here.
        delegateHandler.group(event);
    }
}
