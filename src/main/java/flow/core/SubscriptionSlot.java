/*
 * Per-subscriber record for SharedFlowImpl: a slot index that is -1 when free, plus a stored
 * continuation; a and b cast their argument and delegate to allocateSlot and freeSlot.
 */
package flow.core;

import jm.b_2;
import kotlinx.coroutines.flow.SharedFlowImpl;

public final class SubscriptionSlot extends hp.c_2 {
    public b_2 continuation;
    public long slot = -1;

    @Override
    public boolean a(Object o) {
        return allocateSlot((SharedFlowImpl) o);
    }

    @Override
    public b_2[] b(Object obj) {
        return freeSlot((SharedFlowImpl) obj);
    }

    public boolean allocateSlot( SharedFlowImpl sharedFlow) {
        // A slot already holding an index refuses a second allocation and returns false.
        if (this.slot >= 0) {
            return false;
        }
        this.slot = sharedFlow.Z();
        return true;
    }

    public b_2[] freeSlot( SharedFlowImpl sharedFlow) {
        // The old index is read before clearing, so Y still receives it after the slot reads as
        // free.
        long j = this.slot;
        this.slot = -1;
        this.continuation = null;
        return sharedFlow.Y(j);
    }
}
