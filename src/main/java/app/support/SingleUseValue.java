/*
 * Holds a value that take returns once; every later call returns null, even when the stored value
 * was null.
 */
package app.support;

public class SingleUseValue<T> {

    private T value;

    private boolean consumed;

    public SingleUseValue(T value) {
        this.value = value;
    }

    public final T take() {
        if (consumed) {
            return null;
        }
        consumed = true;
        return value;
    }
}
