/*
 * Resume state for DeviceSession.disconnect; invokeSuspend records the resumed value, flags label
 * and calls disconnect again with this continuation.
 */
package app.suspend

import app.device.session.DeviceSession
import kotlin.coroutines.Continuation
import kotlin.coroutines.intrinsics.COROUTINE_SUSPENDED
import kotlin.coroutines.jvm.internal.ContinuationImpl

class DisconnectContinuation(
    val owner: DeviceSession,
    completion: Continuation<Any?>?,
) : ContinuationImpl(completion) {
    var result: Any? = null
    var label: Int = 0

    override fun invokeSuspend(value: Any?): Any? {
        result = value
        // OR with Int.MIN_VALUE sets only the sign bit, so label 0 becomes Int.MIN_VALUE and label
        // 3 becomes 0x80000003.
        label = label or Int.MIN_VALUE
        val r = owner.disconnect(this)
        return if (r === COROUTINE_SUSPENDED) r else Result.success(r)
    }
}
