/*
 * Resume state for DeviceSession.getCertificate: invokeSuspend stores the resumed value and calls
 * getCertificate again with this object as continuation.
 */
package app.suspend

import app.device.session.DeviceSession
import kotlin.coroutines.Continuation
import kotlin.coroutines.intrinsics.COROUTINE_SUSPENDED
import kotlin.coroutines.jvm.internal.ContinuationImpl

class GetCertificateContinuation(
    val owner: DeviceSession,
    completion: Continuation<Any?>?,
) : ContinuationImpl(completion) {
    var result: Any? = null
    var label: Int = 0

    override fun invokeSuspend(value: Any?): Any? {
        result = value
        // The top-bit OR keeps the existing bits, so label 2 turns into 0x80000002.
        label = label or Int.MIN_VALUE
        val r = owner.getCertificate(this)
        return if (r === COROUTINE_SUSPENDED) r else Result.success(r)
    }
}
