/*
 * Resume state for DeviceSession.verifyWelviRen; invokeSuspend saves the value it was resumed with
 * and calls the method again with null and itself.
 */
package app.suspend

import app.device.session.DeviceSession
import kotlin.coroutines.Continuation
import kotlin.coroutines.intrinsics.COROUTINE_SUSPENDED
import kotlin.coroutines.jvm.internal.ContinuationImpl

class VerifyWelviRenContinuation(
    val owner: DeviceSession,
    completion: Continuation<Any?>?,
) : ContinuationImpl(completion) {
    var result: Any? = null
    var label: Int = 0

    override fun invokeSuspend(value: Any?): Any? {
        result = value
        // Only bit 31 is set, so label 1 becomes 0x80000001 and the lower bits stay as they were.
        label = label or Int.MIN_VALUE
        val r = owner.verifyWelviRen(null, this)
        return if (r === COROUTINE_SUSPENDED) r else Result.success(r)
    }
}
