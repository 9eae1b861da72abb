/*
 * Checks that Time picks the largest fitting unit and rounds to the given number of decimals, and
 * that each unit symbol reads back as the same constant.
 */
package at.jku.concurrencyvisualizer.shared;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertSame;

import org.junit.jupiter.api.Test;

class TimeTest {
    @Test
    void createTimeShowsTheLargestFittingUnit() {
        assertEquals("1.2346 ms", Time.createTime(1_234_567, Time.Unit.NANOSEC, 4).toString());
        assertEquals("999 ns", Time.createTime(999, Time.Unit.NANOSEC, 0).toString());
        assertEquals("1.0 \u00b5s", Time.createTime(1_000, Time.Unit.NANOSEC, 1).toString());
        // 3500 ms is 3.5e9 ns, which is at least 1 s, so it shows in seconds with two decimals.
        assertEquals("3.50 s", Time.createTime(3_500, Time.Unit.MILLISEC, 2).toString());
        // Zero fits no unit and falls back to ns.
        assertEquals("0.0000 ns", Time.createTime(0, Time.Unit.NANOSEC, 4).toString());
        assertEquals(5_000_000L, new Time(5, Time.Unit.MILLISEC).getNanoTime());
    }

    @Test
    void unitsReadBackFromTheirText() {
        for (Time.Unit unit : Time.Unit.values()) {
            assertSame(unit, Time.Unit.fromString(unit.toString()));
        }
    }
}
