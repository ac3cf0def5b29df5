/*
 * Re-enters writer.writeEntry with a null first argument and this object as continuation each time
 * a suspended call resumes.
 */
package app.cache

import storage.CacheWriter
import kotlin.Result
import kotlin.coroutines.Continuation
import kotlin.coroutines.intrinsics.COROUTINE_SUSPENDED
import kotlin.coroutines.jvm.internal.ContinuationImpl

class CacheEntryContinuation(
    val writer: CacheWriter,
    completion: Continuation<Any?>
) : ContinuationImpl(completion) {
    var result: Any? = null
    var label = 0

    override fun invokeSuspend(result: Result<Any?>): Any? {
        this.result = result
        label = label or Integer.MIN_VALUE
        val returnValue = writer.writeEntry(null, this)
        // The suspension marker is returned unchanged; any other value is wrapped in
        // Result.success.
        if (returnValue === COROUTINE_SUSPENDED) return returnValue
        return Result.success(returnValue)
    }
}
