/*
 * Emit contract: delivers one value with a coroutine continuation and returns an Object.
 */
package flow.core;

import kotlin.coroutines.Continuation;

public interface FlowEmitter {
   Object emit(Object object, Continuation continuation);
}
