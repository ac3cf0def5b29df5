/*
 * Turns a failed Result into a failure carrying a UniteDKError, so callers see one error type
 * whatever layer raised it. DKErrorV2 is sorted by its code, ExternalResourceError by subtype, and
 * any other throwable becomes a general other-error.
 */
package errors

import com.assaabloy.smartdevicekit.preset.mf.entities.AccessCodeStale
import com.assaabloy.smartdevicekit.preset.mf.entities.DeviceKitError
import com.assaabloy.smartdevicekit.preset.mf.entities.TimeoutToEngage
import com.assaabloy.smartdevicekit.preset.mf.entities.UnableToFetchFromCloud
import com.assaabloy.smartdevicekit.preset.mf.entities.UniteDKError
import com.assaabloy.smartdevicekit.preset.mf.entities.Unauthenticated
import com.assaabloy.smartdevicekit.shared.error.DKErrorV2
import com.assaabloy.smartdevicekit.shared.error.ExternalResourceError
import u3.DataError
import u3.GeneralError

/**
 * When the Result holds no exception, exceptionOrNull is null and the elvis hands back the same
 * Result unchanged.
 */
internal fun toUniteErrorResult(result: Result<*>): Result<*> {
    val error = result.exceptionOrNull()
    return error?.let {
        val uniteError = when (error) {
            is DKErrorV2 -> when (error.code) {
                is DataError.EncodeTimeoutError -> {
                    // An encode timeout is reported as TimeoutToEngage with no extra data or
                    // message.
                    UniteDKError(TimeoutToEngage.INSTANCE)
                }
                is GeneralError.AccessCodeEmpty -> {
                    // A null userInfo becomes an empty map, so extra is never null here.
                    UniteDKError(AccessCodeStale.INSTANCE, extra = error.userInfo.orEmpty(), message = error.message)
                }
                else -> {
                    // Unmatched codes keep the original error under the dkError key, so the cause
                    // is not lost.
                    UniteDKError(DeviceKitError.INSTANCE, extra = mapOf("dkError" to error), message ="Error happened inside SmartDeviceKit")
                }
            }
            is ExternalResourceError -> when (error) {
                is ExternalResourceError.Unauthenticated -> UniteDKError(
                    Unauthenticated.INSTANCE,
                    message = error.message
                )
                is ExternalResourceError.DataError -> UniteDKError(
                    UnableToFetchFromCloud.INSTANCE,
                    message = error.message,
                    extra = error.info.orEmpty()
                )
                is ExternalResourceError.UnknownHost -> UniteDKError(
                    UnableToFetchFromCloud.INSTANCE,
                    message = error.message,
                )
                is ExternalResourceError.OtherError -> UniteDKError(
                    UnableToFetchFromCloud.INSTANCE,
                    message = error.message,
                    extra = mapOf("description" to error.underlyingError.message)
                )
            }
            else -> {
                // The message doubles as the first argument; when it is null the class name stands
                // in, so a bare IllegalStateException yields its qualified name.
                UniteDKError(
                    GeneralError.FACTORY.otherError(
                        error.message ?: error.javaClass.name,
                        error.message
                    )
                )
            }
        }
        Result.failure<Any>(uniteError)
    } ?: result
}
