/*
 * Sits in a chain of ContentionProcessor stages ahead of next: process either forwards a
 * contention or only adds its duration to a running total, and merge just passes on. Read
 * unaccountedContentionTime after the last process call to get the full sum.
 */
package sun.evtracing.processing.statistics.aggregator;

import java.util.EnumSet;

import sun.evtracing.processing.statistics.metadata.Contention;
import sun.evtracing.processing.statistics.metadata.Group;

/**
 * Passes the contentions of the selected groups. The time of the others, except uncontended
 * time, is summed as unaccounted.
 */
public class GroupContentionFilter implements ContentionProcessor {
    private final ContentionProcessor next;
    private final EnumSet<Group> groups;
    private long unaccountedContentionTime = 0;

    public GroupContentionFilter(ContentionProcessor next, EnumSet<Group> groups) {
        this.next = next;
        this.groups = groups;
    }

    @Override
    public void process(Contention contention) {
        if (groups.contains(contention.group)) {
            next.process(contention);
        } else if (contention.group != Group.Uncontended) {
            // With groups {Monitors}, a Locks contention of 40 ns adds 40, while an Uncontended
            // one adds nothing.
            unaccountedContentionTime += contention.duration;
        }
    }

    @Override
    public void merge() {
        next.merge();
    }

    public long unaccountedContentionTime() {
        return unaccountedContentionTime;
    }
}
