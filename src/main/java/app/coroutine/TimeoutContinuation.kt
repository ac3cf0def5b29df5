package app.coroutine

import codec.TimeoutUtils
import kotlin.Result
import kotlin.coroutines.intrinsics.COROUTINE_SUSPENDED
import kotlin.coroutines.jvm.internal.ContinuationImpl

class TimeoutContinuation(completion: ContinuationImpl?) : ContinuationImpl(completion) {
    var result: Result<Any?> = Result.success(null)
    var label: Int = 0
    override fun invokeSuspend(result: Result<Any?>): Any? {
        this.result = result
        // the sign bit tells the callee's state machine that this is a resumed call
        label = label or Int.MIN_VALUE
        val outcome = TimeoutUtils.withTimeout(null, 0L, null, this)
        if (outcome === COROUTINE_SUSPENDED) {
            return outcome
        }
        // the callee's outcome is handed on as a boxed Result
        return Result.success(outcome)
    }
}
