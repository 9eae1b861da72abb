package sun.evtracing.processing.statistics.aggregator;

import java.util.ArrayList;
import java.util.List;

import sun.evtracing.processing.statistics.metadata.Contention;

/**
 * Keeps every contention that passes, so that another view of the same trace can be computed by
 * replaying them instead of reading the trace again.
 */
public class ContentionCacher implements ContentionProcessor {
    public interface ProgressCallback {
        void progress(int done, int outOf);
    }

    private final ContentionProcessor next;
    private final List<Contention> contentions = new ArrayList<>();

    public ContentionCacher(ContentionProcessor next) {
        this.next = next;
    }

    @Override
    public void process(Contention contention) {
        contentions.add(contention);
        next.process(contention);
    }

    @Override
    public void merge() {
        next.merge();
    }

    public List<Contention> complete() {
        return contentions;
    }

    public static void replay(List<Contention> contentions, ContentionProcessor processor, ProgressCallback callback) {
        for (int i = 0; i < contentions.size(); i++) {
            processor.process(contentions.get(i));
            callback.progress(i + 1, contentions.size());
        }
        processor.merge();
    }
}
