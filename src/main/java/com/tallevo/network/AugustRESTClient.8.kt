package com.tallevo.network

import com.tallevo.Log
import com.tallevo.ble.connection.decorators.models.BatteryInfoRequest
import com.tallevo.ble.supporting.OfflineKey
import com.tallevo.error.AugustError
import com.tallevo.model.Lock
import com.tallevo.model.User
import com.tallevo.model.data.RemoveUserResponse
import com.tallevo.util.orDefault
import com.google.gson.JsonObject
import analytics.pairs.UnitHolder
import retrofit2.HttpException
import java.util.concurrent.CancellationException

/**
 * Wraps AugustRESTApi calls and turns each outcome into an AuResult. Only coroutine cancellation
 * escapes as an exception.
 */
class AugustRESTClient(private val _api: AugustRESTApi) {

    companion object {
        private lateinit var TAG: String
    }

    @Throws(HttpException::class, Exception::class, IllegalArgumentException::class)
    internal suspend fun postBatteryInfo(lockId: String, voltage: Int): AuResult<UnitHolder> {

        val result: AuResult<UnitHolder>
        val response = try {
            // Cancellation is rethrown first because it is itself an Exception. Any other
            // exception is passed to ApiResponse.create, so it reaches the when below as a result
            // instead of propagating.
            ApiResponse.create(_api.postLockBatteryInfo(lockId, BatteryInfoRequest(voltage)))
        } catch (cancelled: CancellationException) {
            // This exception is rethrown to properly cancel the parent coroutine.
            throw cancelled
        } catch (exception: Exception) {
            ApiResponse.create(exception, null)
        }
        result = when (response) {
            is ApiEmptyResponse -> AuResult.Failure(Exception("Error getting setup resources"))
            is ApiErrorResponse -> AuResult.Failure(response.error.orDefault("Error getting setup resources"))
            is ApiSuccessResponse -> {
                // The body is read but never used, so any success maps to UnitHolder whatever the
                // server returned.
                response.body
                AuResult.Success(UnitHolder)
            }
        }
        return result
    }


    suspend fun postLockEventData(
        lockID: String,
        payload: JsonObject
    ): AuResult<Boolean> {

        val response = try {
            ApiResponse.create(_api.postLockEventDataAndWait(lockID = lockID, payload = payload))
        } catch (cancelled: CancellationException) {
            // This exception is rethrown to properly cancel the parent coroutine.
            throw cancelled
        } catch (exception: Exception) {
            ApiResponse.create(exception, null)
        }
        // An empty response is a failure, while any success response yields true without looking
        // at the body.
        return when (response) {
            is ApiEmptyResponse -> AuResult.Failure(
                AugustError.fromApiResponse(
                    response,
                    "Empty response to factory reset the lock"
                )
            )
            is ApiErrorResponse -> AuResult.Failure(
                AugustError.fromApiResponse(
                    response,
                    "Unable to factory reset the lock"
                )
            )
            is ApiSuccessResponse -> AuResult.Success(true)
        }
    }

    /**
     * Reports whether the server acknowledged the offline key update for the given action.
     */
    suspend fun putDidUpdateOfflineKeyAndWait(
        lockID: String,
        action: String,
        key: OfflineKey
    ): AuResult<Boolean> {

        val response = try {
            ApiResponse.create(_api.putDidUpdateOfflineKeyAndWait(lockID = lockID, action = action, key = key))
        } catch (cancelled: CancellationException) {
            // This exception is rethrown to properly cancel the parent coroutine.
            throw cancelled
        } catch (exception: Exception) {
            ApiResponse.create(exception, null)
        }

        return when (response) {
            is ApiEmptyResponse -> AuResult.Failure(
                AugustError.fromApiResponse(
                    response,
                    "Empty response to factory reset the lock"
                )
            )
            is ApiErrorResponse -> AuResult.Failure(
                AugustError.fromApiResponse(
                    response,
                    "Unable to factory reset the lock"
                )
            )
            is ApiSuccessResponse -> {
                // A success with a null body is reported as a failure here, unlike
                // postLockEventData, which never reads the body.
                response.body?.let {
                    AuResult.Success(true)
                } ?: AuResult.Failure(
                    AugustError.fromApiResponse(
                        response,
                        "Unable to factory reset the lock"
                    )
                )
            }
        }
    }

    /**
     * Returns the server's RemoveUserResponse, or an all-null one when nothing usable came back.
     */
    suspend fun removeUserFromHouse(
        userID: String,
        houseID: String
    ): AuResult<RemoveUserResponse> {

        val response = try {
            ApiResponse.create(_api.removeUserFromHouse(userID = userID, houseId = houseID))
        } catch (cancelled: CancellationException) {
            // This exception is rethrown to properly cancel the parent coroutine.
            throw cancelled
        } catch (exception: Exception) {
            ApiResponse.create(exception, null)
        }

        // Only an error response fails this call. An empty response or a null body still counts as
        // success, with an all-null RemoveUserResponse.
        return when (response) {
            is ApiEmptyResponse -> {
                Log.w(TAG, "Empty response body. No pubnub to look for the operation was successful.")
                AuResult.Success(RemoveUserResponse(null, null, null))
            }
            is ApiSuccessResponse -> {
                response.body?.let {
                    AuResult.Success(it)
                } ?: AuResult.Success(RemoveUserResponse(null, null, null))
            }
            is ApiErrorResponse -> {
                // Logs the error body's string form, or a placeholder when there is none, before
                // mapping to a failure.
                Log.e(TAG, response.errorBody?.toString() ?: "No error message")
                AuResult.Failure(
                    AugustError.fromApiResponse(
                        response,
                        "Call to remove user from house failed"
                    )
                )
            }
        }
    }

    suspend fun removeUserFromLock(user: User, lock: Lock): AuResult<Boolean> {
        val response = try {
            ApiResponse.create(_api.removeUserFromLock(user.id, lock.id))
        } catch (cancelled: CancellationException) {
            // This exception is rethrown to properly cancel the parent coroutine.
            throw cancelled
        } catch (exception: java.lang.Exception) {
            ApiResponse.create(exception, null)
        }

        // An empty response is a failure, and any success yields true regardless of the body.
        return when (response) {
            is ApiEmptyResponse -> {
                AuResult.Failure(
                    AugustError.fromApiResponse(
                        response,
                        "No response for removing user from lock"
                    )
                )
            }

            is ApiErrorResponse -> {
                AuResult.Failure(
                    AugustError.fromApiResponse(
                        response,
                        "Unable to remove user from lock"
                    )
                )
            }

            is ApiSuccessResponse -> {
                AuResult.Success(true)
            }
        }
    }
}
