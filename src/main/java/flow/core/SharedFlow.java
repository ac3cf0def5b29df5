/*
 * Collectable flow that also exposes its current subscribers as a list.
 */
package flow.core;

import kotlin.coroutines.Continuation;

import java.util.List;

public interface SharedFlow extends FlowCollector {

    @Override
    Object collect(FlowEmitter emitter, Continuation continuation);

    List getSubscribers();
}
