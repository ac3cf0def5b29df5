/*
 * Holds DeviceSession.processSecureChannel across suspensions: on resume it stores the value,
 * flags label and calls the method with null and itself.
 */
package app.suspend

import app.device.session.DeviceSession
import kotlin.coroutines.Continuation
import kotlin.coroutines.intrinsics.COROUTINE_SUSPENDED
import kotlin.coroutines.jvm.internal.ContinuationImpl

class ProcessSecureChannelContinuation(
    val owner: DeviceSession,
    completion: Continuation<Any?>?,
) : ContinuationImpl(completion) {
    var result: Any? = null
    var label: Int = 0

    override fun invokeSuspend(value: Any?): Any? {
        result = value
        // OR with Int.MIN_VALUE sets just bit 31, so label 2 becomes 0x80000002.
        label = label or Int.MIN_VALUE
        val r = owner.processSecureChannel(null, this)
        return if (r === COROUTINE_SUSPENDED) r else Result.success(r)
    }
}
