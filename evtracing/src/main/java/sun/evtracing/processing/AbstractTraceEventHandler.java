/*
 * Gives every TraceEventHandler callback and both statistics methods an empty body, so a subclass
 * overrides only the events it needs and the rest are silently ignored. No state is kept and no
 * call depends on another, so events may arrive in any order.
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

/**
 * The class is concrete, so an instance can also serve as a sink that drops every event, for
 * example at the end of a chain of delegating handlers.
 */
public class AbstractTraceEventHandler implements TraceEventHandler {
    @Override
    public void threadStart(ThreadStartEvent event) {}

    @Override
    public void threadNameChange(ThreadNameChangeEvent event) {}

    @Override
    public void threadStateChange(ThreadStateChangeEvent event) {}

    @Override
    public void threadInterrupt(ThreadInterruptEvent event) {}

    @Override
    public void threadExit(ThreadExitEvent event) {}

    @Override
    public void threadParkBegin(ThreadParkBeginEvent event) {}

    @Override
    public void threadParkEnd(ThreadParkEndEvent event) {}

    @Override
    public void threadUnpark(ThreadUnparkEvent event) {}

    @Override
    public void monitorInflate(MonitorInflateEvent event) {}

    @Override
    public void monitorDeflate(MonitorDeflateEvent event) {}

    @Override
    public void monitorContendedEnter(MonitorContendedEnterEvent event) {}

    @Override
    public void monitorContendedEntered(MonitorContendedEnteredEvent event) {}

    @Override
    public void monitorContendedExited(MonitorContendedExitedEvent event) {}

    @Override
    public void monitorDummy(MonitorDummyEvent event) {}

    /**
     * Metadata callbacks are ignored as well, so a subclass that needs class, method or stack data
     * must override them itself.
     */
    @Override
    public void classMetadata(ClassMetadataEvent event) {}

    @Override
    public void safepointBegin(SafepointBeginEvent event) {}

    @Override
    public void safepointEnd(SafepointEndEvent event) {}

    /**
     * Nothing is flushed at VM end; a subclass that buffers results must override this.
     */
    @Override
    public void endVM(VMEndEvent event) {}

    @Override
    public void methodMetadata(MethodMetadataEvent event) {}

    @Override
    public void classLoaderUnload(ClassLoaderUnloadEvent event) {}

    @Override
    public void stackMetadata(StackMetadataEvent event) {}

    @Override
    public void identicalStacksMetadata(IdenticalStacksMetadataEvent event) {}

    @Override
    public void metadataReset(MetadataResetEvent event) {}

    /**
     * Leaves the map unchanged, so this handler contributes no entries to collected statistics.
     */
    @Override
    public void putStatistics(Map<String, Double> map) {}

    /**
     * With no counters to clear, resetting does nothing.
     */
    @Override
    public void resetStatistics() {}

    /**
     * Group events are dropped like all others unless overridden.
     */
    @Override
    public void group(GroupEvent event) {}
}
