package app.flow.ops;

import kotlin.coroutines.Continuation;

public interface LockIdOperation {
    /**
     * Suspending call taking a LockIdRequest; it may return the suspended marker.
     */
    Object execute(LockIdRequest input, Continuation<?> continuation);
}
