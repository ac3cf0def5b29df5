/*
 * Receives the outcome of an operation: either an error or the resulting data.
 */
package app.support;

public interface ResultCallback {
    void onError(Throwable error);

    void onSuccess(Object data);
}
