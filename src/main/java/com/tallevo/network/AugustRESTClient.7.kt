package com.tallevo.network

import com.tallevo.Log
import com.tallevo.ble.connection.decorators.models.SetupResourcesResponse
import com.tallevo.ble2.LockAction
import com.tallevo.error.AugustError
import com.tallevo.model.Lock
import com.tallevo.model.User
import com.tallevo.model.manageduser.ManagedUserDevices
import com.tallevo.model.manageduser.UserAccessibleAlarm
import com.tallevo.util.orDefault
import java.util.HashMap
import java.util.Locale
import org.joda.time.DateTime
import org.joda.time.DateTimeZone
import retrofit2.HttpException

class AugustRESTClient private constructor(
    private val _api: AugustRESTApi,
) {

    suspend fun getLocks(): AuResult<List<Lock>> {
        val locks = mutableListOf<Lock>()
        return when (val response = apiCall { _api.getLocksData() }) {
            is ApiEmptyResponse -> AuResult.Failure(
                error = AugustError.fromApiResponse(response, "Unable to retrieve locks")
            )

            is ApiErrorResponse -> {
                Log.e(TAG, response.errorBody.toString())
                AuResult.Failure(
                    error = AugustError.fromApiResponse(response, "Unable to retrieve locks")
                )
            }

            is ApiSuccessResponse -> {
                // The body maps each lock id to that lock's data
                response.body.entrySet()?.iterator()?.let { lockIdEntriesIterator ->
                    while (lockIdEntriesIterator.hasNext()) {
                        val lockEntry = lockIdEntriesIterator.next()
                        // Each value is expected to be a JSON object; a value of another JSON type
                        // throws here rather than becoming a Failure.
                        val jsonEl = lockEntry.value.asJsonObject
                        val lock = Lock.Factory.fromJson(jsonEl)
                        // The map key is the lock id, and it replaces whatever id the factory read
                        // from the lock's data.
                        lock.id = lockEntry.key
                        locks.add(lock)
                    }
                }
                // A success body with no entries yields Success with an empty list, unlike an
                // empty response, which is a Failure.
                AuResult.Success(locks)
            }
        }
    }

    suspend fun getManagedUserDevices(
        houseId: String,
        userId: String,
    ): AuResult<ManagedUserDevices> {
        return when (
            val response =
                apiCall { _api.getUserAccessibleDevices(houseId, userId) }
        ) {
            is ApiEmptyResponse -> {
                Log.w(TAG, "Managed user devices call succeeded but returned no body")
                // A missing body is treated as a user with no accessible devices, so callers get
                // Success with empty lists rather than a Failure.
                AuResult.Success(
                    ManagedUserDevices(
                        listOf(),
                        listOf(),
                        listOf(),
                        UserAccessibleAlarm(null, ""),
                    )
                )
            }
            is ApiErrorResponse -> {
                Log.e(TAG, response.errorBody?.toString() ?: "No error message")
                AuResult.Failure(
                    error = AugustError.fromApiResponse(response, "Could not retrieve user accessible devices")
                )
            }
            is ApiSuccessResponse -> {
                Log.i(TAG, "Found user accessible devices")
                AuResult.Success(
                    ManagedUserDevices(
                        response.body,
                        userId,
                    )
                )
            }
        }
    }

    @Throws(HttpException::class, Exception::class, IllegalArgumentException::class)
    internal suspend fun getSetupResources(deviceIdentifier: String): AuResult<SetupResourcesResponse> {
        return when (val response = apiCall { _api.getSetupResources(deviceIdentifier) }) {
            is ApiSuccessResponse -> {
                AuResult.Success(response.body)
            }
            is ApiEmptyResponse -> {
                AuResult.Failure(Exception("Error getting setup resources"))
            }
            is ApiErrorResponse -> {
                // The response's own error is used when present, otherwise a generic error with
                // this message.
                AuResult.Failure(response.error.orDefault("Error getting setup resources"))
            }
        }
    }

    suspend fun getUser(userId: String): AuResult<User> {
        return when (val response = apiCall { _api.getUserData(userId) }) {
            is ApiEmptyResponse -> AuResult.Failure(
                error = AugustError.fromApiResponse(response, "Empty Response from Server for getting User")
            )

            is ApiErrorResponse -> {
                Log.e(TAG, response.errorBody.toString())
                AuResult.Failure(
                    error = AugustError.fromApiResponse(response, "Unable to fetch Current User")
                )
            }

            is ApiSuccessResponse -> {
                // Only a success body is converted to a User; empty and error responses both
                // become Failure.
                AuResult.Success(User.Factory.fromData(response.body))
            }
        }
    }

    suspend fun logLockOperation(lock: Lock, lockAction: LockAction): AuResult<Boolean> {
        val lockActionForm: MutableMap<String?, String?> = HashMap(4)
        // Every logged operation reports both mechanical and crypto results as success, whatever
        // happened on the lock.
        lockActionForm["mechanical"] = "success"
        lockActionForm["crypto"] = "success"
        lockActionForm["action"] = lockAction.toString().lowercase(Locale.getDefault())
        // Timestamps are sent in UTC as Joda's ISO-8601 string, so the device's time zone never
        // changes the value.
        lockActionForm["dateTime"] = DateTime.now(DateTimeZone.UTC).toString()
        // A lock without an id fails before any request is sent.
        val id = lock.id ?: return AuResult.Failure(Error("Unable to log lock operation because lock id is null"))
        return when (
            val response =
                apiCall { _api.logLockOperation(id, lockActionForm) }
        ) {
            is ApiEmptyResponse -> AuResult.Failure(
                error = AugustError.fromApiResponse(response, "Unable to log lock operation because lock id is null")
            )

            is ApiErrorResponse -> AuResult.Failure(
                error = AugustError.fromApiResponse(response, "Unable to log lock operation")
            )

            is ApiSuccessResponse -> AuResult.Success(true)
        }
    }

    companion object {
        private val TAG: String = AugustRESTClient::class.java.simpleName
    }
}
