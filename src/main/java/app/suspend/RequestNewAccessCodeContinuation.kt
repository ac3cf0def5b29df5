/*
 * Resume state for DeviceSession.requestNewAccessCode; invokeSuspend stores the resumed value and
 * calls the method again with null and itself.
 */
package app.suspend

import app.accesscode2.SupervisedAccessCodePageBundle
import app.device.session.DeviceSession
import kotlin.coroutines.intrinsics.COROUTINE_SUSPENDED
import kotlin.coroutines.jvm.internal.ContinuationImpl

class RequestNewAccessCodeContinuation(
    val owner: DeviceSession,
    completion: ContinuationImpl?,
) : ContinuationImpl(completion) {
    var result: Any? = null
    var label: Int = 0
    /**
     * store, key and entry sit on the continuation object, so they persist between resumptions;
     * invokeSuspend neither reads nor writes them.
     */
    var store: DeviceSession? = null
    var key: String? = null
    var entry: SupervisedAccessCodePageBundle? = null

    override fun invokeSuspend(value: Any?): Any? {
        result = value
        label = label or Int.MIN_VALUE
        val r = owner.requestNewAccessCode(null, this)
        // A suspended marker goes back unchanged; a finished value is wrapped in Result.success.
        return if (r === COROUTINE_SUSPENDED) r else Result.success(r)
    }
}
