/*
 * Resume state for DeviceSession.sendDataToLock; invokeSuspend stores the resumed value and calls
 * the method with null, null, 0, null and itself.
 */
package app.suspend

import app.device.session.DeviceSession
import kotlin.coroutines.Continuation
import kotlin.coroutines.jvm.internal.ContinuationImpl

class SendDataToLockContinuation(
    val owner: DeviceSession,
    completion: Continuation<Any?>?,
) : ContinuationImpl(completion) {
    var result: Any? = null
    var label: Int = 0

    override fun invokeSuspend(value: Any?): Any? {
        result = value
        label = label or Int.MIN_VALUE
        // The return, suspended marker included, goes back unwrapped, unlike the continuations
        // here that use Result.success.
        return owner.sendDataToLock(null, null, 0, null, this)
    }
}
