/*
 * Event for a thread ending, with no fields beyond timestamp and thread; the thread is the one
 * whose buffer held it.
 */
package sun.evtracing.parser;

import sun.evtracing.parser.metadata.JavaThread;
import sun.evtracing.processing.TraceEventHandler;

public class ThreadExitEvent extends TraceEvent {
    public ThreadExitEvent(long timestamp, JavaThread thread) {
        super(TraceEvents.TraceEventType.ThreadExit, timestamp, thread);
    }

    @Override
    public void accept(TraceEventHandler handler) {
        handler.threadExit(this);
    }
}
