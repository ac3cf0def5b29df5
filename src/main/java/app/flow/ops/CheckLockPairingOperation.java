package app.flow.ops;

import kotlin.coroutines.Continuation;

public interface CheckLockPairingOperation {
    /**
     * Suspending pairing check: returns the result, or the suspended marker while pending.
     */
    Object execute(CheckLockPairingRequest input, Continuation<?> continuation);
}
