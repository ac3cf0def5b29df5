/*
 * Resume state for DeviceSession.getLatchState; invokeSuspend keeps the value it receives and
 * invokes getLatchState again using this continuation.
 */
package app.suspend

import app.device.session.DeviceSession
import kotlin.coroutines.Continuation
import kotlin.coroutines.intrinsics.COROUTINE_SUSPENDED
import kotlin.coroutines.jvm.internal.ContinuationImpl

class GetLatchStateContinuation(
    val owner: DeviceSession,
    completion: Continuation<Any?>?,
) : ContinuationImpl(completion) {
    var result: Any? = null
    var label: Int = 0

    override fun invokeSuspend(value: Any?): Any? {
        result = value
        // Only the sign bit is added, so label 1 becomes 0x80000001 and its lower bits survive.
        label = label or Int.MIN_VALUE
        val r = owner.getLatchState(this)
        return if (r === COROUTINE_SUSPENDED) r else Result.success(r)
    }
}
