/*
 * Resumes DeviceSession.deriveDataSymmetricKey: invokeSuspend keeps the incoming value in result
 * and calls the method again with null first and itself as continuation.
 */
package app.suspend

import app.device.session.DeviceSession
import kotlin.coroutines.Continuation
import kotlin.coroutines.intrinsics.COROUTINE_SUSPENDED
import kotlin.coroutines.jvm.internal.ContinuationImpl

class DeriveDataSymmetricKeyContinuation(
    val owner: DeviceSession,
    completion: Continuation<Any?>?,
) : ContinuationImpl(completion) {
    var result: Any? = null
    var label: Int = 0

    override fun invokeSuspend(value: Any?): Any? {
        result = value
        label = label or Int.MIN_VALUE
        val r = owner.deriveDataSymmetricKey(null, this)
        // A suspended marker goes back untouched; any finished value is returned wrapped as
        // Result.success.
        return if (r === COROUTINE_SUSPENDED) r else Result.success(r)
    }
}
