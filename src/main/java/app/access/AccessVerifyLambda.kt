/*
 * Turns the device access check into a Result<Unit> that succeeds only when verification succeeds
 * and reports access. It fails with accessDenied on a false answer, or with the verifier's error
 * otherwise, and maps every outcome through mapResultToDKError.
 */
package app.access

import app.access.code.AccessCodeCleaner
import errors.mapResultToDKError
import logging.Logger
import kotlin.Result

internal suspend fun AccessCodeCleaner.accessVerifyLambda(): Result<Unit> {
    val accessVerifier = getDeviceAccessVerifier()
    val verifyResult: Result<Boolean> = accessVerifier.verifyAccess(getDeviceId())

    val result: Result<Unit> =
        if (verifyResult.isSuccess) {
            val hasAccess = verifyResult.getOrThrow()

            Logger.forest.d("Access verified: $hasAccess")
            if (hasAccess) {
                Result.success(Unit)
            } else {
                Result.failure(u3.GeneralError.accessDenied())
            }
        } else {
            val e: Throwable? = verifyResult.exceptionOrNull()
            // Falls back to a generic error if no exception is available.
            Result.failure(e ?: u3.GeneralError.otherError("No exception found"))
        }
    return result.mapResultToDKError()
}
