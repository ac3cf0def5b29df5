package app.support;

public class SingleUseValue {

    private Object value;

    private boolean consumed;

    public SingleUseValue(Object value) {
        this.value = value;
    }

    /**
     * Only the first call returns the value; every later call returns null.
     */
    public final Object take() {
        if (consumed) {
            return null;
        }
        consumed = true;
        return value;
    }
}
