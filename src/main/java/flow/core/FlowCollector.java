/*
 * Collect contract: takes an emitter and a coroutine continuation, returning an Object result.
 */
package flow.core;

import kotlin.coroutines.Continuation;

public interface FlowCollector {
   Object collect(FlowEmitter emitter, Continuation continuation);
}
