/*
 * Resume state for DeviceSession.authenticate: each invokeSuspend stores the resumed value and
 * re-enters authenticate with this same continuation.
 */
package app.suspend

import app.device.session.DeviceSession
import kotlin.coroutines.Continuation
import kotlin.coroutines.intrinsics.COROUTINE_SUSPENDED
import kotlin.coroutines.jvm.internal.ContinuationImpl

class AuthenticateContinuation(
    val owner: DeviceSession,
    completion: Continuation<Any?>?,
) : ContinuationImpl(completion) {
    var result: Any? = null
    var label: Int = 0

    override fun invokeSuspend(value: Any?): Any? {
        result = value
        label = label or Int.MIN_VALUE
        val r = owner.authenticate(this)
        // COROUTINE_SUSPENDED passes up unchanged so the caller stays suspended; anything else is
        // wrapped in Result.success.
        return if (r === COROUTINE_SUSPENDED) r else Result.success(r)
    }
}
