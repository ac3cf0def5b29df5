/*
 * Carries DeviceSession.readSystemState across suspension; invokeSuspend saves the value it was
 * resumed with and re-enters readSystemState with this continuation.
 */
package app.suspend

import app.device.session.DeviceSession
import kotlin.coroutines.Continuation
import kotlin.coroutines.intrinsics.COROUTINE_SUSPENDED
import kotlin.coroutines.jvm.internal.ContinuationImpl

class ReadSystemStateContinuation(
    val owner: DeviceSession,
    completion: Continuation<Any?>?,
) : ContinuationImpl(completion) {
    var result: Any? = null
    var label: Int = 0

    override fun invokeSuspend(value: Any?): Any? {
        result = value
        // Only the sign bit changes, so label 1 becomes 0x80000001 with its low bits kept.
        label = label or Int.MIN_VALUE
        val r = owner.readSystemState(this)
        return if (r === COROUTINE_SUSPENDED) r else Result.success(r)
    }
}
