/*
 * Starts the access check and the channel connect together, then runs the supplied operation only
 * when both succeed. A failure at any stage becomes the returned failure Result. A failed
 * operation reporting the secure-channel error is reclassified by a second access check.
 */
package app.access

import app.access.code.AccessCodeCleaner
import com.assaabloy.smartdevicekit.shared.error.DKErrorV2
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.async
import logging.Logger
import u3.ConnectivityError
import u3.GeneralError
import kotlin.Result

    // Access is verified while the channel is set up; the channel is disconnected afterwards in every case.
    internal suspend fun AccessCodeCleaner.parallelOperationLambda(scope: CoroutineScope, operationValue:  suspend (CoroutineScope) -> Unit): Result<Unit> {
        // Both jobs start at once in the caller's scope, so connection setup overlaps the access
        // check.
        val accessJob    = scope.async { accessVerifyLambda()    }
        val stateJob     = scope.async { stateLambda() }

        // Access is awaited first, and its outcome decides whether the connect result is used at
        // all.
        val accessResult: Result<Unit> = accessJob.await()

        val setupResult: Result<Unit> =
            if (accessResult.isSuccess) {
                // The channel result is awaited only after access succeeds; on denial stateJob is
                // cancelled and joined so it finishes before disconnect.
                stateJob.await()
            } else {
                stateJob.cancel()
                stateJob.join()
                Result.failure(
                    accessResult.exceptionOrNull()
                        ?: u3.GeneralError.otherError("No exception found")
                )
            }

        val result: Result<Unit> =
            if (setupResult.isSuccess) {
                // runCatching turns any exception from the operation, including cancellation, into
                // a failure Result instead of letting it skip the disconnect below.
                val operationResult: Result<Unit> = runCatching { operationValue(scope) }

                val operationFailure: Throwable? = operationResult.exceptionOrNull()
                if (operationFailure != null) {
                    Logger.forest.e("operation failed, $operationFailure")

                    // When the failure is a DKErrorV2 whose a() equals
                    // ConnectivityError.SecureChannelError, a new access check splits the cases:
                    // access still granted gives secureMismatch, otherwise noAccess.
                    if (operationFailure is DKErrorV2 && operationFailure.a() == ConnectivityError.SecureChannelError) {
                        val verifyAccess: Boolean = deviceAccessVerifierCheck()
                        Result.failure(
                            if (verifyAccess) {
                                u3.ConnectivityError.secureMismatch()
                            } else {
                                u3.GeneralError.noAccess()
                            }
                        )
                    } else {
                        Result.failure(operationFailure)
                    }
                } else {
                    operationResult
                }
            } else {
                Result.failure(
                    setupResult.exceptionOrNull()
                        ?: u3.GeneralError.otherError("No exception found")
                )
            }

        // Called after result is fixed, on a fresh invocation of getChannelProvider; the return
        // value of disconnect is ignored.
        getChannelProvider().invoke().disconnect()
        return result
    }
