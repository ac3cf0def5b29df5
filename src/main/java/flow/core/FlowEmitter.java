package flow.core;

import jm.b_2;

/**
 * Receives each value a collector pushes. ThrowingEmitter throws instead.
 */
public interface FlowEmitter {
   Object emit(Object object, b_2 continuation);
}
