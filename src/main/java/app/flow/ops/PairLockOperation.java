package app.flow.ops;

import kotlin.coroutines.Continuation;

public interface PairLockOperation {
    /**
     * Suspending pairing call: returns the result, or the suspended marker while pending.
     */
    Object execute(PairLockRequest input, Continuation<?> continuation);
}
