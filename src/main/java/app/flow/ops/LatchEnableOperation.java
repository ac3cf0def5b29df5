package app.flow.ops;

import kotlin.coroutines.Continuation;

public interface LatchEnableOperation {
    /**
     * Suspending latch call; it returns the result or the suspended marker.
     */
    Object execute(LatchEnableRequest input, Continuation<?> continuation);
}
