package app.flow2;

import flow.core.FlowCollector;
import kotlin.coroutines.CoroutineContext;
import kotlin.coroutines.EmptyCoroutineContext;

import kotlinx.coroutines.channels.BufferOverflow;

public interface FusableFlow extends FlowCollector {
    FlowCollector fuse(CoroutineContext context, int i, BufferOverflow bufferOverflow);

    abstract class FusableFlowDefaults {
        /**
         * Fills in defaulted arguments from the bitmask i2. For example, i2 = 5 replaces the
         * context and bufferOverflow but keeps the given i.
         */
        public static FlowCollector fuseDefaults(FusableFlow fusableFlow, CoroutineContext context, int i, BufferOverflow bufferOverflow, int i2, Object obj) {
            // A non-null obj marks a super call, which cannot use default arguments.
            if (obj != null) {
                throw new UnsupportedOperationException("Super calls with default arguments not supported in this target, function: fuse");
            }
            // each set bit in i2 marks an argument that takes its default value
            if ((i2 & 1) != 0) {
                context = EmptyCoroutineContext.INSTANCE;
            }
            if ((i2 & 2) != 0) {
                i = -3;
            }
            if ((i2 & 4) != 0) {
                bufferOverflow = BufferOverflow.SUSPEND;
            }
            return fusableFlow.fuse(context, i, bufferOverflow);
        }
    }
}
