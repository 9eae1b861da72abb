package sun.evtracing.parser.metadata;

import java.util.regex.Pattern;

/**
 * Matches a method when one of the patterns matches the whole of its pretty name, for example
 * java.util.concurrent.locks.ReentrantLock.lock.
 */
public class MethodFilter {
    private final Pattern[] patterns;

    public MethodFilter(Pattern[] patterns) {
        this.patterns = patterns;
    }

    public boolean matches(JavaMethod method) {
        String name = method.prettyName(false);
        for (Pattern pattern : patterns) {
            if (pattern.matcher(name).matches()) {
                return true;
            }
        }
        return false;
    }
}
