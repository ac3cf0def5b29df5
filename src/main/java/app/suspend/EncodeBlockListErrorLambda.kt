/*
 * Suspend block of arity two that fails a producer channel at once: invoke builds a fresh copy
 * holding the ProducerScope and runs it, and the body sends one failed Result carrying a
 * GeneralError, then closes the channel.
 */
package app.suspend

import kotlinx.coroutines.channels.ProducerScope
import u3.GeneralError
import kotlin.coroutines.Continuation
import kotlin.coroutines.jvm.internal.SuspendLambda
import kotlinx.coroutines.channels.SendChannel

class EncodeBlockListErrorLambda(
    completion: Continuation<Any?>?
) : SuspendLambda(2, completion), Function2<Any?, Any?, Any?> {
    var element: Any? = null

    /**
     * Each call gets its own instance, so the scope stored in element is not shared between runs.
     */
    override fun create(value: Any?, completion: Continuation<*>): Continuation<Unit> {
        val instance = EncodeBlockListErrorLambda(completion as Continuation<Any?>)
        instance.element = value
        return instance
    }

    override fun invoke(channel: Any?, completion: Any?): Any? {
        val instance = create(
            channel as ProducerScope<Any?>,
            completion as Continuation<Any?>,
        ) as EncodeBlockListErrorLambda
        return instance.invokeSuspend(Unit)
    }

    override fun invokeSuspend(value: Any?): Any? {
        val scope: SendChannel<Any?> = element as ProducerScope<Any?>
        scope.trySend(
            Result.failure(
                GeneralError.FACTORY.create("Have no encodeBlockListRFID controller")
            )
        )
        // Closing right after the send makes the failure the last element collectors can receive
        // before the stream ends.
        scope.close()
        return Unit
    }
}
