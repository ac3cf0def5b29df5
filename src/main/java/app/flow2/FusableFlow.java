package app.flow2;

import flow.core.FlowCollector;
import kotlin.coroutines.CoroutineContext;
import kotlin.coroutines.EmptyCoroutineContext;

import kotlinx.coroutines.channels.BufferOverflow;

public interface FusableFlow extends FlowCollector {
    FlowCollector fuse(CoroutineContext context, int capacity, BufferOverflow bufferOverflow);

    abstract class FusableFlowDefaults {
        /**
         * Fills in defaulted arguments from the bits of mask. For example, mask = 5 replaces the
         * context and bufferOverflow but keeps the given capacity.
         */
        public static FlowCollector fuseDefaults(FusableFlow fusableFlow, CoroutineContext context, int capacity, BufferOverflow bufferOverflow, int mask, Object marker) {
            // A non-null marker marks a super call, which cannot use default arguments.
            if (marker != null) {
                throw new UnsupportedOperationException("Super calls with default arguments not supported in this target, function: fuse");
            }
            // each set bit in mask marks an argument that takes its default value
            if ((mask & 1) != 0) {
                context = EmptyCoroutineContext.INSTANCE;
            }
            if ((mask & 2) != 0) {
                capacity = -3;
            }
            if ((mask & 4) != 0) {
                bufferOverflow = BufferOverflow.SUSPEND;
            }
            return fusableFlow.fuse(context, capacity, bufferOverflow);
        }
    }
}
