/*
 * Runs a two-step suspendable access check. On the first run it takes the channel from
 * source.bleChannelProvider, treats it as an AutoLockController and awaits its check. On
 * resumption it unwraps the check's Result, rethrowing any failure and otherwise finishing with
 * Unit.
 */
package app.fetch

import access.AccessCheck
import app.device.ble.AutoLockController
import app.device.ble.DeviceAccessFlow
import kotlin.Result
import kotlin.coroutines.Continuation
import kotlin.coroutines.intrinsics.COROUTINE_SUSPENDED
import kotlin.coroutines.jvm.internal.SuspendLambda
import kotlin.jvm.functions.Function2

class FetchLambda(
    val source: DeviceAccessFlow,
    completion: Continuation<Any?>
) : SuspendLambda(2, completion),
    Function2<Any?, Any?, Any?> {
    var label = 0

    override fun create(value: Any?, completion: Continuation<*>): Continuation<Unit> {
        val next = FetchLambda(source, completion as Continuation<Any?>)
        return next
    }

    override fun invoke(o1: Any?, o2: Any?): Any? {
        // Each invoke builds a fresh FetchLambda, so a run always starts at label 0; the first
        // argument is ignored.
        return (create(o1, o2 as Continuation<Any?>) as FetchLambda).invokeSuspend(Result.Companion.success(Unit))
    }

    override fun invokeSuspend(result: Result<Any?>): Any? {
        val collector = COROUTINE_SUSPENDED
        return when (label) {
            0 -> {
                result.getOrThrow()
                val provider = source.bleChannelProvider.invoke()
                // Throws ClassCastException if the provider is not an AutoLockController.
                val controller: AccessCheck = provider as AutoLockController
                // Set before the call so that a resumption after suspension lands in branch 1.
                label = 1
                val outcome = controller.check(this)
                if (outcome === collector) {
                    collector
                } else {
                    // the check yields a Result; its failure is rethrown
                    (outcome as Result<*>).getOrThrow()
                    Unit

                }
            }

            1 -> {
                (result.getOrThrow() as Result<*>).getOrThrow()
                Unit

            }

            else -> {
                throw IllegalStateException("call to 'resume' before 'invoke' with coroutine")
            }
        }
    }
}
