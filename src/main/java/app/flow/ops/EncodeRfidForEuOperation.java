package app.flow.ops;

import kotlin.coroutines.Continuation;

public interface EncodeRfidForEuOperation {
    /**
     * Suspending call: returns the encode result, or the suspended marker while pending.
     */
    Object execute(EncodeRFIDForEUUseCaseInput input, Continuation<?> continuation);
}
