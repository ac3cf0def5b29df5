/*
 * Resume state for DeviceSession.writeAccessCodePages; invokeSuspend stores the resumed value and
 * calls the method again with null and this continuation.
 */
package app.suspend

import app.device.session.DeviceSession
import kotlin.coroutines.intrinsics.COROUTINE_SUSPENDED
import kotlin.coroutines.jvm.internal.ContinuationImpl

class WriteAccessCodePagesContinuation(
    val owner: DeviceSession, completion: ContinuationImpl?
) : ContinuationImpl(completion) {
    var result: Any? = null
    var label: Int = 0
    /**
     * tempOwner, element and iterator sit on the continuation object, so they persist between
     * resumptions; invokeSuspend does not touch them.
     */
    var tempOwner: DeviceSession? =  null
    var element: Any? =  null
    var iterator: Iterator<Any?>? =  null

    override fun invokeSuspend(value: Any?): Any? {
        result = value
        label = label or Int.MIN_VALUE
        val r = owner.writeAccessCodePages(null, this)
        // A suspended marker goes back unchanged; a finished value is wrapped in Result.success.
        return if (r === COROUTINE_SUSPENDED) r else Result.success(r)
    }
}
