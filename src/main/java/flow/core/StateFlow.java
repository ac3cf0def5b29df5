/*
 * Shared flow whose current value is read through getValue.
 */
package flow.core;

public interface StateFlow extends SharedFlow {
    Object getValue();
}
