/*
 * Declares the callbacks through which a stream of parsed trace events reaches its consumers, one
 * void method per event class plus group(), with the statistics methods inherited from
 * StatisticsProvider. The implementations alongside it either ignore every event or forward each
 * one to another handler, which lets handlers be chained.
 */
package sun.evtracing.processing;

import sun.evtracing.StatisticsProvider;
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

public interface TraceEventHandler extends StatisticsProvider {
    /**
     * Each callback receives the event object itself and returns nothing, so a handler that needs
     * an event later must keep the reference.
     */
    void threadStart(ThreadStartEvent event);
    void threadNameChange(ThreadNameChangeEvent event);
    void threadStateChange(ThreadStateChangeEvent event);
    void threadInterrupt(ThreadInterruptEvent event);
    void threadExit(ThreadExitEvent event);
    void threadParkBegin(ThreadParkBeginEvent event);
    void threadParkEnd(ThreadParkEndEvent event);
    void threadUnpark(ThreadUnparkEvent event);

    void monitorContendedEnter(MonitorContendedEnterEvent event);
    void monitorDeflate(MonitorDeflateEvent event);
    void monitorContendedEntered(MonitorContendedEnteredEvent event);
    void monitorContendedExited(MonitorContendedExitedEvent event);
    void monitorDummy(MonitorDummyEvent event);

    void safepointBegin(SafepointBeginEvent event);
    void safepointEnd(SafepointEndEvent event);

    /**
     * endVM is a callback like any other; the adapters alongside it neither flush nor close
     * anything on it.
     */
    void endVM(VMEndEvent event);

    void monitorInflate(MonitorInflateEvent event);

    void classMetadata(ClassMetadataEvent event);
    void methodMetadata(MethodMetadataEvent event);
    void classLoaderUnload(ClassLoaderUnloadEvent event);
    void stackMetadata(StackMetadataEvent event);
    void identicalStacksMetadata(IdenticalStacksMetadataEvent event);
    void metadataReset(MetadataResetEvent event);

    /**
     * Both adapters treat group() exactly like the other callbacks: one ignores it and the other
     * forwards it.
     */
    void group(GroupEvent event);
}
