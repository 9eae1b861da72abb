package sun.evtracing.processing.statistics.metadata;

/**
 * The kind of a contention. Hidden is only the bucket into which the duration filter combines
 * small entries of a drill-down by group.
 */
public enum Group {
    Monitors,
    Locks,
    Uncontended,
    Hidden
}
