package at.jku.mevss.concurrencyvisualizer;

import java.awt.Color;

/**
 * A time in a column of an outline, drawn by OutlineTimeCellRenderer as a bar of its color. The
 * outlines sort on the time.
 */
public class OutlineTime implements Comparable<OutlineTime> {
    private final long nanos;
    private final Color color;

    public OutlineTime(long nanos, Color color) {
        this.nanos = nanos;
        this.color = color;
    }

    public long getNanos() {
        return nanos;
    }

    public Color getColor() {
        return color;
    }

    @Override
    public int compareTo(OutlineTime other) {
        return Long.compare(nanos, other.nanos);
    }

    @Override
    public String toString() {
        return nanos + " ns";
    }
}
