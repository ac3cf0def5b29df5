/*
 * Carries DeviceSession.connect across suspensions; invokeSuspend saves the value it was resumed
 * with, then calls connect again, passing itself.
 */
package app.suspend

import app.device.session.DeviceSession
import kotlin.coroutines.Continuation
import kotlin.coroutines.intrinsics.COROUTINE_SUSPENDED
import kotlin.coroutines.jvm.internal.ContinuationImpl

class ConnectContinuation(
    val owner: DeviceSession,
    completion: Continuation<Any?>?,
) : ContinuationImpl(completion) {
    var result: Any? = null
    var label: Int = 0

    override fun invokeSuspend(value: Any?): Any? {
        result = value
        // Setting only the top bit keeps the low bits, so label 1 becomes 0x80000001.
        label = label or Int.MIN_VALUE
        val r = owner.connect(this)
        return if (r === COROUTINE_SUSPENDED) r else Result.success(r)
    }
}
