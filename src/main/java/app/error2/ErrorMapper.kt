/*
 * Converts a Throwable, or the failure inside a Result, to a DKErrorV2. A DKErrorV2 passes through
 * unchanged, and an ExternalResourceError uses its own toDKErrorV2. The ErrorMapper object offers
 * the same conversions as plain functions. For other errors the two paths differ: only the Result
 * mapping recognises DecodingBleError, and when the message is missing, toDKError falls back to an
 * empty string while mapResultToDKError uses the class name.
 */
@file:JvmName("ErrorMapperKt")

package app.error2

import bleerror.DecodingBleError
import com.assaabloy.smartdevicekit.shared.error.DKErrorV2
import com.assaabloy.smartdevicekit.shared.error.ExternalResourceError
import com.assaabloy.smartdevicekit.shared.error.toDKErrorV2
import u3.DataError
import u3.GeneralError

fun Throwable.toDKError(): DKErrorV2 {
    return when (this) {
        is DKErrorV2 -> this
        is ExternalResourceError -> this.toDKErrorV2()
        else -> GeneralError.FACTORY.otherError(message ?: "")
    }
}


/**
 * Maps a failure of this result to a [DKErrorV2] failure; a success is returned unchanged.
 */
fun <T> Result<T>.mapResultToDKError(): Result<T> {
    // A success has no exception, so the same Result instance is returned.
    val error = exceptionOrNull() ?: return this

    val dkError = when (error) {
        is DKErrorV2 -> error
        is ExternalResourceError -> error.toDKErrorV2()
        is DecodingBleError -> DKErrorV2(DataError.DecodeError, error.userInfo)
        else -> GeneralError.FACTORY.otherError(error.message ?: error.javaClass.name)
    }

    return Result.failure(dkError)
}

/**
 * The mappings above under the name that callers write, ErrorMapper.xxx.
 */
object ErrorMapper {
    fun toDKError(error: Throwable): DKErrorV2 = error.toDKError()

    fun <T> mapResultToDKError(result: Result<T>): Result<T> = result.mapResultToDKError()

    fun <T> mapError(result: Result<T>): Result<T> = result.mapResultToDKError()
}
