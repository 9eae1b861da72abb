package at.jku.concurrencyvisualizer.shared;

import java.util.Locale;

/**
 * A span of time given as a whole number of some unit. A time made by createTime shows itself in
 * the largest unit in which it is at least 1, rounded to a number of decimals: 1234567 ns shows
 * as "1.2346 ms" with four decimals.
 */
public class Time {
    public enum Unit {
        NANOSEC("ns", 1L),
        MICROSEC("\u00b5s", 1_000L),
        MILLISEC("ms", 1_000_000L),
        SEC("s", 1_000_000_000L);

        private final String symbol;
        private final long nanos;

        Unit(String symbol, long nanos) {
            this.symbol = symbol;
            this.nanos = nanos;
        }

        @Override
        public String toString() {
            return symbol;
        }

        /**
         * Reads back what toString gives.
         */
        public static Unit fromString(String symbol) {
            for (Unit unit : values()) {
                if (unit.symbol.equals(symbol)) {
                    return unit;
                }
            }
            throw new IllegalArgumentException("no time unit " + symbol);
        }
    }

    private final long value;
    private final Unit unit;
    private final Unit displayUnit;
    private final int precision;

    public Time(long value, Unit unit) {
        this(value, unit, unit, 0);
    }

    private Time(long value, Unit unit, Unit displayUnit, int precision) {
        this.value = value;
        this.unit = unit;
        this.displayUnit = displayUnit;
        this.precision = precision;
    }

    public long getNanoTime() {
        return value * unit.nanos;
    }

    public static Time createTime(long value, Unit unit, int precision) {
        long nanos = Math.abs(value * unit.nanos);
        Unit displayUnit = Unit.NANOSEC;
        for (Unit u : Unit.values()) {
            if (nanos >= u.nanos) {
                displayUnit = u;
            }
        }
        return new Time(value, unit, displayUnit, precision);
    }

    @Override
    public String toString() {
        return String.format(Locale.ROOT, "%." + precision + "f %s", getNanoTime() / (double) displayUnit.nanos, displayUnit);
    }
}
