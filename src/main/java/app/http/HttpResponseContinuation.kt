/*
 * Resumes a suspended executor.sendRequest call, calling it again with null, null, 0, null and
 * this object. The callee's return value, suspension marker included, is passed back without
 * Result wrapping.
 */
package app.http

import app.device.BleDeviceStateSession
import kotlin.Result
import kotlin.coroutines.Continuation
import kotlin.coroutines.jvm.internal.ContinuationImpl

class HttpResponseContinuation(
    val executor: BleDeviceStateSession,
    completion: Continuation<Any?>
) : ContinuationImpl(completion) {
    var result: Any? = null
    var label = 0

    override fun invokeSuspend(result: Result<Any?>): Any? {
        this.result = result
        label = label or Integer.MIN_VALUE
        return executor.sendRequest(null, null, 0, null, this)
    }
}
