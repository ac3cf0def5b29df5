/*
 * Single-argument function whose apply may throw IOException, so callers can pass I/O failures
 * upward.
 */
package app.functional;

import java.io.IOException;

public interface ThrowingFunction {
    Object apply(Object input) throws IOException;
}
