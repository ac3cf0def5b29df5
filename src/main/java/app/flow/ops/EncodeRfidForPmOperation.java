package app.flow.ops;

import kotlin.coroutines.Continuation;

public interface EncodeRfidForPmOperation {
    /**
     * Suspending call: returns the encode result, or the suspended marker while pending.
     */
    Object execute(EncodeRFIDForPMUseCaseInput input, Continuation<?> continuation);
}
