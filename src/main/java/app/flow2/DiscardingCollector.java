/*
 * A shared collector that drops every emitted value and returns UnitHolder.INSTANCE at once, never
 * suspending.
 */
package app.flow2;

import analytics.pairs.UnitHolder;
import flow.core.FlowEmitter;
import kotlin.coroutines.Continuation;

public final class DiscardingCollector implements FlowEmitter {

    public static final DiscardingCollector INSTANCE = new DiscardingCollector();

    private DiscardingCollector() {
    }

    @Override // flow.core.FlowEmitter
    public Object emit(Object value, Continuation continuation) {
        return UnitHolder.INSTANCE;
    }
}
