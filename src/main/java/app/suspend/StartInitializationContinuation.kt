/*
 * Carries DeviceSession.startInitialization across suspension; invokeSuspend records the resumed
 * value and calls startInitialization again with this continuation.
 */
package app.suspend

import app.device.session.DeviceSession
import kotlin.coroutines.Continuation
import kotlin.coroutines.intrinsics.COROUTINE_SUSPENDED
import kotlin.coroutines.jvm.internal.ContinuationImpl

class StartInitializationContinuation(
    val owner: DeviceSession,
    completion: Continuation<Any?>?,
) : ContinuationImpl(completion) {
    var result: Any? = null
    var label: Int = 0

    override fun invokeSuspend(value: Any?): Any? {
        result = value
        // The OR adds only the sign bit, so label 2 becomes 0x80000002 with its low bits kept.
        label = label or Int.MIN_VALUE
        val r = owner.startInitialization(this)
        return if (r === COROUTINE_SUSPENDED) r else Result.success(r)
    }
}
