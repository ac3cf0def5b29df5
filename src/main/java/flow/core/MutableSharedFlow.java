package flow.core;

import jm.b_2;

public interface MutableSharedFlow extends SharedFlow, FlowEmitter {

    /**
     * Non-suspending counterpart of emit; the result reports whether the value was taken.
     */
    boolean tryEmit(Object value);

    StateFlow asStateFlow();

    @Override
    Object emit(Object value, b_2 continuation);

    void reset();
}
