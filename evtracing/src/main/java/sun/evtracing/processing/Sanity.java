package sun.evtracing.processing;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Collects warnings about a trace that does not look as expected, counted per message, so that a
 * long trace prints each problem once.
 */
public final class Sanity {
    private static final Map<String, Integer> warnings = new LinkedHashMap<>();

    private Sanity() {
    }

    public static synchronized void warn(String message) {
        warnings.merge(message, 1, Integer::sum);
    }

    public static synchronized void printCollectedWarnings() {
        warnings.forEach((message, count) -> System.err.println("warning: " + message + " (" + count + "x)"));
        warnings.clear();
    }
}
