package com.tallevo.network

import com.tallevo.Log
import com.tallevo.ble.connection.decorators.models.BatteryInfoResponse
import com.tallevo.error.AugustError
import com.tallevo.error.AugustOperationException
import com.tallevo.model.Keypad
import com.tallevo.model.Lock
import com.tallevo.model.asCapabilities
import com.tallevo.model.asKeypad
import com.tallevo.model.asLock
import com.tallevo.model.data.capabilities.DeviceCapabilitiesResponse
import com.tallevo.model.data.capabilities.KeypadCapabilities
import com.tallevo.network.model.keypad.GetKeypadResponseBody
import com.tallevo.network.model.lock.GetLockResponseBody
import com.tallevo.util.orDefault
import java.util.concurrent.CancellationException
import okhttp3.ResponseBody
import retrofit2.HttpException

/**
 * Wraps AugustRESTApi calls. Any exception from the call itself except cancellation becomes an
 * ApiErrorResponse, so callers get AuResult.Failure instead of a throw.
 */
class AugustRESTClient(
    private val _api: AugustRESTApi
) {
    /**
     * A reply with no body counts as a failure, never as a keypad.
     */
    internal suspend fun getKeypad(keypadId: String): AuResult<Keypad> =
        when (val response: ApiResponse<GetKeypadResponseBody> = try {
            ApiResponse.create(_api.getKeypadInfo(keypadId))
        } catch (e: CancellationException) {
            // coroutine cancellation is propagated, not turned into an error response
            throw e
        } catch (e: Exception) {
            ApiResponse.create(e, null)
        }) {
            is ApiSuccessResponse -> AuResult.Success(
                response.body.asKeypad()
            )

            is ApiEmptyResponse -> AuResult.Failure(
                AugustError.fromApiResponse(
                    response,
                    "Unexpectedly empty response for keypad id '$keypadId'"
                )
            )

            is ApiErrorResponse -> AuResult.Failure(
                AugustError.fromApiResponse(
                    response,
                    "Failed to find a keypad for id '$keypadId'"
                )
            )
        }

    /**
     * Get the keypad's [KeypadCapabilities] given the [keypadId]
     */
    internal suspend fun getKeypadCapabilities(
        keypadId: String
    ): AuResult<KeypadCapabilities> =
        when (val response: ApiResponse<DeviceCapabilitiesResponse> = try {
            ApiResponse.create(getDeviceCapabilities("keypad", keypadId))
        } catch (e: CancellationException) {
            // kotlinx.coroutines.CancellationException is an alias of the imported
            // java.util.concurrent type, so this catch does match coroutine cancellation.
            throw e
        } catch (e: Exception) {
            // Wrapping the exception lets the error branch of the when below build the failure, so
            // the result is the same as for an HTTP error reply.
            ApiResponse.create(e, null)
        }) {
            is ApiSuccessResponse -> response.body.keypad?.let { AuResult.Success(it.asCapabilities()) } ?: AuResult.Failure(
                AugustOperationException(
                    -1,
                    "NOT_A_KEYPAD",
                    "Failed to retrieve any keypad capabilities for id `$keypadId`.  " +
                        "Are you sure you provided a keypad id?\n${response.body}",
                    null
                )
            )

            is ApiEmptyResponse -> AuResult.Failure(
                AugustError.fromApiResponse(
                    response,
                    "Unexpectedly empty response for keypad id '$keypadId'"
                )
            )

            is ApiErrorResponse -> AuResult.Failure(
                AugustError.fromApiResponse(
                    response,
                    "Failed to find keypad capabilities for id '$keypadId'"
                )
            )
        }

    /**
     * Only the error branch is logged; an empty reply is returned as a failure without a log
     * entry.
     */
    suspend fun getLock(lockID: String): AuResult<Lock> {
        when (val response: ApiResponse<GetLockResponseBody> = try {
            ApiResponse.create(_api.getLockData(lockID))
        } catch (e: CancellationException) {
            throw e
        } catch (e: Exception) {
            ApiResponse.create(e, null)
        }) {
            is ApiErrorResponse -> {
                // An OkHttp body can be read only once, so calling errorBody.string() here
                // consumes it to add the server's text to the message.
                AugustError.fromApiResponse(
                    response,
                    "Could not get lock(id=$lockID)\n ${response.errorBody?.string() ?: ""}"
                ).let {
                    Log.e(TAG, it.message!!, it)
                    return AuResult.Failure(it)
                }
            }

            is ApiEmptyResponse -> {
                return AuResult.Failure(
                    AugustError.fromApiResponse(
                        response,
                        "Empty response from lock(id=$lockID)"
                    )
                )
            }

            is ApiSuccessResponse -> {
                val lockData = response.body
                return AuResult.Success(lockData.asLock())
            }
        }
    }

    @Throws(HttpException::class, Exception::class, IllegalArgumentException::class)
    internal suspend fun getLockBatteryInfoResponse(
        lockId: String,
        batteryStateOverride: String
    ): AuResult<BatteryInfoResponse> =
        when (val response: ApiResponse<BatteryInfoResponse> = try {
            ApiResponse.create(
                _api.getLockBatteryInfo(
                    lockId,
                    batteryStateOverride
                )
            )
        } catch (e: CancellationException) {
            throw e
        } catch (e: Exception) {
            ApiResponse.create(e, null)
        }) {
            is ApiSuccessResponse -> AuResult.Success(response.body)
            is ApiEmptyResponse -> AuResult.Failure(Exception("Error getting setup resources"))
            is ApiErrorResponse -> AuResult.Failure(response.error.orDefault("Error getting setup resources"))
        }

    /**
     * Success hands over the unread ResponseBody, so the caller must read or close it to release
     * the connection.
     */
    internal suspend fun getLockFirmwareBinary(
        lockId: String,
        chipset: String,
        updateVersion: String
    ): AuResult<ResponseBody> =
        when (val response: ApiResponse<ResponseBody> = try {
            ApiResponse.create(
                _api.getLockFirmwareBinary(
                    lockId,
                    chipset,
                    updateVersion
                )
            )
        } catch (e: CancellationException) {
            throw e
        } catch (e: Exception) {
            ApiResponse.create(e, null)
        }) {
            is ApiSuccessResponse -> AuResult.Success(response.body)
            is ApiEmptyResponse -> AuResult.Failure(
                AugustError.fromApiResponse(
                    response,
                    "Unexpectedly empty response"
                )
            )

            is ApiErrorResponse -> AuResult.Failure(
                AugustError.fromApiResponse(
                    response,
                    "Can't get lock firmware binary"
                )
            )
        }

    companion object {
        private val TAG: String = AugustRESTClient::class.java.simpleName
    }
}
