package app.functional;

import java.io.IOException;

public abstract class Iterations {
    /**
     * Returns the last result, not the state. maxIterations 3 with non-null state runs provide
     * three times; a value below 1 runs it once.
     */
    public static Object iterate(int maxIterations, Object state, ThrowingFunction provide, BinaryFunction addToState) throws IOException {
        if (maxIterations < 1) {
            return provide.apply(state);
        }
        // Stops when the combined state becomes null or the iteration budget is used up
        while (true) {
            Object result = provide.apply(state);
            state = addToState.combine(state, result);
            if (state == null || (maxIterations = maxIterations + -1) < 1) {
                return result;
            }
        }
    }
}
