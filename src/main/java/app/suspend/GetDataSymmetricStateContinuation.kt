/*
 * Holds DeviceSession.getDataSymmetricState across suspensions; on resume, invokeSuspend saves the
 * value and re-enters that method with itself.
 */
package app.suspend

import app.device.session.DeviceSession
import kotlin.coroutines.Continuation
import kotlin.coroutines.intrinsics.COROUTINE_SUSPENDED
import kotlin.coroutines.jvm.internal.ContinuationImpl

class GetDataSymmetricStateContinuation(
    val owner: DeviceSession,
    completion: Continuation<Any?>?,
) : ContinuationImpl(completion) {
    var result: Any? = null
    var label: Int = 0

    override fun invokeSuspend(value: Any?): Any? {
        result = value
        label = label or Int.MIN_VALUE
        val r = owner.getDataSymmetricState(this)
        // Suspension is passed straight up; a completed value comes back boxed in Result.success.
        return if (r === COROUTINE_SUSPENDED) r else Result.success(r)
    }
}
