package flow.core;

import jm.b_2;

/**
 * Pushes its values into the emitter passed to collect.
 */
public interface FlowCollector {
   Object collect(FlowEmitter emitter, b_2 continuation);
}
