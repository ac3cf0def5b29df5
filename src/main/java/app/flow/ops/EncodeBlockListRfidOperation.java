package app.flow.ops;

import kotlin.coroutines.Continuation;

public interface EncodeBlockListRfidOperation {
    /**
     * Suspending blocklist encode; it returns the result or the suspended marker.
     */
    Object execute(EncodeBlockListRFIDInput input, Continuation<?> continuation);
}
