/*
 * Callback that combines the current state with one result and returns the new state.
 */
package app.functional;

public interface BinaryFunction {
    Object combine(Object state, Object result);
}
