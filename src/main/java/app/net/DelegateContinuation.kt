package app.net

import app.ble.channel.BleChannelProvider
import kotlin.Result
import kotlin.coroutines.Continuation
import kotlin.coroutines.intrinsics.COROUTINE_SUSPENDED
import kotlin.coroutines.jvm.internal.ContinuationImpl

class DelegateContinuation(
    val owner: BleChannelProvider,
    completion: Continuation<Any?>?,
) : ContinuationImpl(completion) {
    var result: Result<Any?> = Result.success(null)
    var label: Int = 0
    override fun invokeSuspend(result: Result<Any?>): Any? {
        this.result = result
        // the sign bit tells the owner's state machine that this is a resumed call
        label = label or Int.MIN_VALUE
        val outcome = owner.provideChannel(this)
        if (outcome === COROUTINE_SUSPENDED) {
            return outcome
        }
        // the owner's outcome is handed on as a boxed Result
        return Result.success(outcome)
    }
}
