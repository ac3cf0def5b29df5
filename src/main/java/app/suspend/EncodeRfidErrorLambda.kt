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
    override fun create(value: Any?, completion: Continuation<*>): Continuation<Unit> {
        val instance = EncodeRfidErrorLambda(completion as Continuation<Any?>)
        instance.element = value
        return instance
    }

    /**
     * p1 must be a ProducerScope and p2 a Continuation, or the casts throw ClassCastException.
     */
    override fun invoke(p1: Any?, p2: Any?): Any? {
        val instance = create(
            p1 as ProducerScope<Any?>,
            p2 as Continuation<Any?>,
        ) as EncodeRfidErrorLambda
        return instance.invokeSuspend(Unit)
    }

    override fun invokeSuspend(value: Any?): Any? {
        val scope: SendChannel<Any?> = element as ProducerScope<Any?>
        scope.trySend(
            Result.failure(
                GeneralError.FACTORY.create("Have no encodeRFID controller")
            )
        )
        // Closing after the send lets a receiver take the failure first and then see the channel
        // end.
        scope.close()
        return Unit
    }
}
