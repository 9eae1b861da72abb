package sun.evtracing.processing.statistics;

import sun.evtracing.parser.ThreadExitEvent;
import sun.evtracing.parser.ThreadStartEvent;
import sun.evtracing.parser.VMEndEvent;
import sun.evtracing.processing.statistics.aggregator.ContentionProcessor;
import sun.evtracing.processing.statistics.metadata.Contention;

/**
 * Keeps the threads' names and ids, and passes the contentions that all analysers find on to the
 * processor.
 */
public class ThreadAnalyser {
    private final ContentionProcessor processor;

    public ThreadAnalyser(ContentionProcessor processor) {
        this.processor = processor;
    }

    public void start(ThreadStartEvent event) {
        event.thread().set(event.threadId(), event.name());
    }

    public void exit(ThreadExitEvent event) {
    }

    public void endVM(VMEndEvent event) {
    }

    public void contention(Contention contention) {
        processor.process(contention);
    }
}
