/*
 * One-method callback that passes a boolean outcome back to its caller.
 */
package app.sollavia;

public interface BooleanCallback {

    void onResult(boolean success);
}
