/*
 * Suspend block of arity two that ends a producer channel with an error: create stores the
 * ProducerScope in a new instance, invoke runs that instance once, and the body emits a failed
 * Result before closing.
 */
package app.suspend

import kotlinx.coroutines.channels.ProducerScope
import u3.GeneralError
import kotlin.coroutines.Continuation
import kotlin.coroutines.jvm.internal.SuspendLambda
import kotlinx.coroutines.channels.SendChannel

class EncodeRfidErrorLambda(
    completion: Continuation<Any?>?
) : SuspendLambda(2, completion), Function2<Any?, Any?, Any?> {
    var element: Any? = null
    /**
     * A new instance per call keeps element private to that run; value must be a ProducerScope for
     * the cast in invokeSuspend to succeed.
     */
    override fun create(value: Any?, completion: Continuation<*>): Continuation<Unit> {
        val instance = EncodeRfidErrorLambda(completion as Continuation<Any?>)
        instance.element = value
        return instance
    }

    /**
     * channel must be a ProducerScope and completion a Continuation, or the casts throw ClassCastException.
     */
    override fun invoke(channel: Any?, completion: Any?): Any? {
        val instance = create(
            channel as ProducerScope<Any?>,
            completion as Continuation<Any?>,
        ) as EncodeRfidErrorLambda
        return instance.invokeSuspend(Unit)
    }

    override fun invokeSuspend(value: Any?): Any? {
        val scope: SendChannel<Any?> = element as ProducerScope<Any?>
        // trySend does not suspend, so the body completes in one step and returns Unit without
        // ever suspending.
        scope.trySend(
            Result.failure(
                GeneralError.FACTORY.create("Have no encodeRFID controller")
            )
        )
        // Once closed, nothing more can be sent, so the failure is the final element receivers
        // see.
        scope.close()
        return Unit
    }
}
