/*
 * Resume state for DeviceSession.syncAccessCode; invokeSuspend stores the resumed value and calls
 * syncAccessCode again with false and this continuation.
 */
package app.suspend

import app.accesscode2.SupervisedAccessCodePageBundle
import app.device.session.DeviceSession
import kotlin.coroutines.Continuation
import kotlin.coroutines.intrinsics.COROUTINE_SUSPENDED
import kotlin.coroutines.jvm.internal.ContinuationImpl

class SyncAccessCodeContinuation(
    val owner: DeviceSession,
    completion: Continuation<Any?>?,
) : ContinuationImpl(completion) {
    var result: Any? = null
    var label: Int = 0
    /**
     * store, entry and flag live on the continuation object, so their values persist between
     * resumptions; invokeSuspend leaves them unchanged.
     */
    var store: DeviceSession? = null
    var entry: SupervisedAccessCodePageBundle? = null
    var flag: Boolean = false

    override fun invokeSuspend(value: Any?): Any? {
        result = value
        label = label or Int.MIN_VALUE
        val r = owner.syncAccessCode(false, this)
        // COROUTINE_SUSPENDED passes up as is; any other value is wrapped in Result.success.
        return if (r === COROUTINE_SUSPENDED) r else Result.success(r)
    }
}
