/*
 * Shared flow that can also emit: adds a non-suspending tryEmit, a read-only state view, and
 * reset.
 */
package flow.core;

import kotlin.coroutines.Continuation;

public interface MutableSharedFlow extends SharedFlow, FlowEmitter {

    boolean tryEmit(Object value);

    StateFlow asStateFlow();

    @Override
    Object emit(Object value, Continuation continuation);

    void reset();
}
