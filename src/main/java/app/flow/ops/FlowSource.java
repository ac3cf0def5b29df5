package app.flow.ops;

import kotlin.coroutines.Continuation;

public interface FlowSource {
    /**
     * Suspending call with no input; it may return the suspended marker.
     */
    Object execute(Continuation<?> continuation);
}
