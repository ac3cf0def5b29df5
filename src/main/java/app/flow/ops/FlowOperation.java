package app.flow.ops;

import kotlin.coroutines.Continuation;

public interface FlowOperation {
    /**
     * Suspending call: returns the result, or the suspended marker while still pending.
     */
    Object execute(LockInRangeRequest input, Continuation<?> continuation);
}
