package errors

import app.error2.mapResultToDKError as mapFailureToDKError

/** app.error2's mapping under the package that the access checks import it from. */
fun <T> Result<T>.mapResultToDKError(): Result<T> = mapFailureToDKError()
