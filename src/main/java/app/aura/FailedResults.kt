package app.aura

import com.assaabloy.smartdevicekit.shared.error.DKErrorV2
import u3.GeneralError

/**
 * A failed Result that carries the device kit error [error] with [message] (what a persisted lock
 * answers when the controller of an operation is missing).
 */
fun <T> genFailedResult(error: GeneralError, message: String): Result<T> =
    Result.failure(DKErrorV2(error, mapOf("description" to message), message))

/** [genFailedResult] under the name that the fingerprint lock calls. */
fun <T> callAsResult(error: GeneralError, message: String): Result<T> = genFailedResult(error, message)

/** [genFailedResult] under the name that the Aura lock calls. */
fun <T> Result.Companion.failureOf(error: GeneralError, message: String): Result<T> = genFailedResult(error, message)
