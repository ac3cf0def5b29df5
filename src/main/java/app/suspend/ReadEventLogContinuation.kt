/*
 * Resume state for DeviceSession.readEventLog; invokeSuspend records the resumed value and calls
 * readEventLog again with both numeric arguments at zero and itself as continuation.
 */
package app.suspend

import app.device.session.DeviceSession
import kotlin.coroutines.Continuation
import kotlin.coroutines.intrinsics.COROUTINE_SUSPENDED
import kotlin.coroutines.jvm.internal.ContinuationImpl

class ReadEventLogContinuation(
    val owner: DeviceSession,
    completion: Continuation<Any?>?,
) : ContinuationImpl(completion) {
    var result: Any? = null
    var label: Int = 0

    override fun invokeSuspend(value: Any?): Any? {
        result = value
        label = label or Int.MIN_VALUE
        val r = owner.readEventLog(0, 0, this)
        // Suspension propagates unchanged; a completed value is wrapped in Result.success.
        return if (r === COROUTINE_SUSPENDED) r else Result.success(r)
    }
}
