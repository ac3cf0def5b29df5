/*
 * Resume state for DeviceSession.requestAccessCode; invokeSuspend keeps the resumed value and
 * calls requestAccessCode again with false and this continuation.
 */
package app.suspend

import app.device.session.DeviceSession
import kotlin.coroutines.Continuation
import kotlin.coroutines.intrinsics.COROUTINE_SUSPENDED
import kotlin.coroutines.jvm.internal.ContinuationImpl

class RequestAccessCodeContinuation(
    val owner: DeviceSession,
    completion: Continuation<Any?>?,
) : ContinuationImpl(completion) {
    var result: Any? = null
    var label: Int = 0

    override fun invokeSuspend(value: Any?): Any? {
        result = value
        label = label or Int.MIN_VALUE
        val r = owner.requestAccessCode(false, this)
        // COROUTINE_SUSPENDED is handed back as is; any other value is returned inside
        // Result.success.
        return if (r === COROUTINE_SUSPENDED) r else Result.success(r)
    }
}
