package sun.evtracing;

import java.util.Map;

/**
 * Something that counts while it works: it adds its figures to a map under its own keys, and can
 * start counting again from zero.
 */
public interface StatisticsProvider {
    void putStatistics(Map<String, Double> map);

    void resetStatistics();
}
