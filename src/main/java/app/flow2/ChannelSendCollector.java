/*
 * Collects flow values by sending each one into a channel. emit passes the caller's continuation
 * to send; if send suspends, the suspension marker is returned so the caller suspends too, and
 * otherwise UnitHolder.INSTANCE is returned.
 */
package app.flow2;

import analytics.pairs.UnitHolder;
import flow.core.FlowEmitter;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.intrinsics.IntrinsicsKt;

import kotlinx.coroutines.channels.SendChannel;

public final class ChannelSendCollector implements FlowEmitter {

    private final SendChannel channel;

    public ChannelSendCollector(SendChannel sendChannel) {
        this.channel = sendChannel;
    }

    @Override // flow.core.FlowEmitter
    public Object emit(Object value, Continuation continuation) {
        Object send = this.channel.send(value, continuation);
        return send == IntrinsicsKt.getCOROUTINE_SUSPENDED() ? send : UnitHolder.INSTANCE;
    }
}
