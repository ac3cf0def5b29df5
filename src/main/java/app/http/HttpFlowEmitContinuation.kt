/*
 * Resumes a suspended flow.emit call by calling it again with null and this object. Its value is
 * returned unwrapped.
 */
package app.http

import app.device.ResponseFlow
import kotlin.Result
import kotlin.coroutines.Continuation
import kotlin.coroutines.jvm.internal.ContinuationImpl

class HttpFlowEmitContinuation(
    val flow: ResponseFlow,
    completion: Continuation<Any?>
) : ContinuationImpl(completion) {
    var result: Any? = null
    var label = 0

    override fun invokeSuspend(result: Result<Any?>): Any? {
        this.result = result
        label = label or Integer.MIN_VALUE
        return flow.emit(null, this)
    }
}
