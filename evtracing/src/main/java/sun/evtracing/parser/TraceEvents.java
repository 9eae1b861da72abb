package sun.evtracing.parser;

/**
 * The event types of a trace. The ordinal of a type is the type byte that starts its events in a
 * trace file, so the order of the constants is part of the file format.
 */
public final class TraceEvents {
    public enum TraceEventType {
        ThreadStart,
        ThreadNameChange,
        ThreadStateChange,
        ThreadInterrupt,
        ThreadExit,
        ThreadParkBegin,
        ThreadParkEnd,
        ThreadUnpark,
        MonitorInflate,
        MonitorDeflate,
        MonitorContendedEnter,
        MonitorContendedEntered,
        MonitorContendedExited,
        MonitorDummy,
        ClassMetadata,
        MethodMetadata,
        ClassLoaderUnload,
        StackMetadata,
        IdenticalStacksMetadata,
        MetadataReset,
        SafepointBegin,
        SafepointEnd,
        VMEnd,
        Group
    }

    private TraceEvents() {
    }
}
