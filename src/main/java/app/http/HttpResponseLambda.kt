/*
 * Streams a response over the session's channel in at most two steps. The first run casts the
 * channel from executor.bleChannelProvider to HttpRequestClient and calls stream with url,
 * payload, timeout and mimeType. A ResponseStream returned at once or delivered on resumption is
 * wrapped in a ResponseWrapper.
 */
package app.http

import app.device.BleDeviceStateSession
import app.device.HttpRequestClient
import app.device.ResponseWrapper
import flow.core.ResponseStream
import transport.ResponseStreamer
import kotlin.Result
import kotlin.coroutines.Continuation
import kotlin.coroutines.intrinsics.COROUTINE_SUSPENDED
import kotlin.coroutines.jvm.internal.SuspendLambda
import kotlin.jvm.functions.Function2

class HttpResponseLambda(
    val executor: BleDeviceStateSession,
    val url: String,
    val payload: ByteArray,
    val timeout: Int,
    val mimeType: String?,
    completion: Continuation<Any?>
) : SuspendLambda(2, completion),
    Function2<Any?, Any?, Any?> {
    var label = 0

    override fun create(value: Any?, completion: Continuation<*>): Continuation<Unit> {
        // A fresh instance carrying the same request values starts at label 0, so each invoke
        // streams anew.
        val next = HttpResponseLambda(executor, url, payload, timeout, mimeType, completion as Continuation<Any?>)
        return next
    }

    override fun invoke(o1: Any?, o2: Any?): Any? {
        return (create(o1, o2 as Continuation<*>) as HttpResponseLambda).invokeSuspend(Result.Companion.success(Unit))
    }

    override fun invokeSuspend(result: Result<Any?>): Any? {
        val collector = COROUTINE_SUSPENDED
        when (label) {
            0 -> {
                result.getOrThrow()
                val provider = executor.bleChannelProvider.invoke()
                val streamer: ResponseStreamer = provider as HttpRequestClient
                // Recorded before stream runs, because a suspending stream resumes this object,
                // which must then take branch 1.
                label = 1
                val response = streamer.stream(
                    url,
                    payload,
                    timeout,
                    mimeType,
                    this
                )
                // The suspension marker goes up unchanged; only a completed value is cast to
                // ResponseStream.
                if (response === collector) return collector
                return ResponseWrapper(
                    response as ResponseStream
                )
            }

            1 -> {
                result.getOrThrow()
                // A failed stream is rethrown here; a successful value must be a ResponseStream or
                // the cast throws.
                val response = result.getOrThrow()
                return ResponseWrapper(
                    response as ResponseStream
                )
            }

            else -> {
                throw IllegalStateException("call to 'resume' before 'invoke' with coroutine")
            }
        }
    }
}
