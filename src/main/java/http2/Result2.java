/*
 * Carries the outcome of one request from the worker thread to the callback: either a value with a
 * message, or an exception.
 */
package http2;

/**
 * Helper class to exchange data and exceptions across method
 * calls.
 */
public class Result2 {

    private Exception exception;
    private Object value;
    private String message;

    public Result2(Object value) {
        this.value = value;
        this.message = "Not supplied";
    }

    /**
     * Leaves value and message null, so hasValue() is false and getMessage() returns null for
     * failed requests.
     */
    public Result2(Exception exception) {
        this.exception = exception;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public Exception getException() {
        return this.exception;
    }

    public Object getValue() {
        return this.value;
    }

    public boolean hasValue() {
        return value != null;
    }

}
