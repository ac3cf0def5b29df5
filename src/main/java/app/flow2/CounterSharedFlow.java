/*
 * An integer state flow built on a shared flow that replays one value and starts at the given
 * number. Reads and increments hold the lock on this flow, so two concurrent incrementBy calls
 * cannot both add to the same old value.
 */
package app.flow2;

import flow.core.StateFlow;
import kotlinx.coroutines.channels.BufferOverflow;
import kotlinx.coroutines.flow.SharedFlowImpl;

final class CounterSharedFlow extends SharedFlowImpl implements StateFlow {
    public CounterSharedFlow(int i) {
        super(1, Integer.MAX_VALUE, BufferOverflow.DROP_OLDEST);
        tryEmit(i);
    }

    public final boolean incrementBy(int i) {
        boolean b;
        synchronized (this) {
            // For example, a value of 3 with incrementBy(2) emits 5; a sum past Integer.MAX_VALUE
            // wraps to a negative number.
            b = tryEmit(((Number) getLastReplayedLocked()).intValue() + i);
        }
        return b;
    }

    @Override
    public Integer getValue() {
        Integer numValueOf;
        synchronized (this) {
            numValueOf = ((Number) getLastReplayedLocked()).intValue();
        }
        return numValueOf;
    }
}
