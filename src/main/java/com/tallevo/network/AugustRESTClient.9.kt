package com.tallevo.network

import com.tallevo.Log
import com.tallevo.ble.connection.TimeZoneOffsets
import com.tallevo.error.AugustError
import com.tallevo.model.Lock
import com.tallevo.model.User
import com.tallevo.model.asCredentialMapModel
import com.tallevo.model.asLock
import com.tallevo.model.credentials.Credential
import com.tallevo.model.data.credentials.UpdateCredentialRequestBody
import com.tallevo.model.supporting.credentials.StateCommand
import com.tallevo.model.supporting.credentials.StateCommandAction
import com.tallevo.model.supporting.credentials.schedule.Rule
import com.tallevo.model.supporting.credentials.schedule.ScheduleType
import com.google.gson.JsonObject
import org.joda.time.DateTimeZone
import retrofit2.Response

// Suspend calls that update lock, user rule, credential state and time zone data
// through the REST API; each API response is mapped to an AuResult.
internal class AugustRESTClient(private val _api: AugustRESTApi) {

    companion object {
        private val TAG = AugustRESTClient::class.java.canonicalName
    }

    suspend fun removeUserFromRule(rule: Rule, user: User): AuResult<Boolean> {
        // The !! throws before any request is made if the rule id or user id is null.
        val response = ApiResponse.create { _api.removeUserFromRule(rule.id!!, user.id!!) }

        return when (response) {
            is ApiEmptyResponse -> AuResult.Failure(
                    AugustError.fromApiResponse(response, "Unable to remove user from rule because rule id or user id is null")
            )
            is ApiErrorResponse -> AuResult.Failure(
                    AugustError.fromApiResponse(response, "Unable to remove user from rule")
            )
            is ApiSuccessResponse -> AuResult.Success(true)
        }
    }

    suspend fun updateCredentialState(lock: Lock,
                                      credential: Credential,
                                      stateCommand: StateCommand,
                                      stateCommandAction: StateCommandAction
    ): AuResult<Map<Credential.State, List<Credential>>> {

        // A blank or whitespace-only user id is rejected here, before any request is sent. This
        // failure carries a plain Error rather than an AugustError.
        if (lock.id == null || credential.userId.isBlank()) {
            return AuResult.Failure(
                    Error("Unable to update credential state for lock user because lock or user id is not provided")
            )
        }

        // An empty pin is sent as null rather than as an empty string.
        val pin = if (credential.pin.isNullOrEmpty()) {
            null
        } else {
            credential.pin
        }

        val schedule = credential.accessSchedule

        // Recurring schedules are rendered as RFC 5545 text in the device's default time zone, so
        // the same schedule can produce different text on devices set to different zones.
        val rfc5545CalendarStr: String? = if (schedule.type == ScheduleType.Recurring) {
            credential.accessSchedule.getRFC5545String(DateTimeZone.getDefault())
        } else {
            null
        }

        // At most one of the two schedule strings is non-null. Both stay null for any other
        // schedule type.
        val oneTimeDateTimeStr: String? = if (schedule.type == ScheduleType.Temporary) {
            credential.accessSchedule.accessTimeString
        } else {
            null
        }

        val body = UpdateCredentialRequestBody(
                unlatchCredential = pin,
                unlockCredentialID = credential.slot.toString(),
                unlockCredentialType = credential.type,
                stateCommandAction = stateCommandAction,
                stateCommand = stateCommand,
                scheduleType = credential.accessSchedule.type.value,
                rfc5545CalendarUnlockSchedule = rfc5545CalendarStr,
                oneTimeDateUnlockSchedule = oneTimeDateTimeStr
        )

        // The !! on lock.id relies on the null check at the top of this method.
        val response = ApiResponse.create { _api.updateCredential(lock.id!!, credential.userId, body) }

        return when (response) {
            is ApiEmptyResponse -> {
                Log.e(TAG, "Lock ID: ${lock.id} and entry code user ID ${credential.userId} needed to set entry code state.")
                AuResult.Failure(
                        AugustError.fromApiResponse(response, "Unable to set entry code due to missing information.")
                )
            }
            is ApiErrorResponse -> {
                Log.e(TAG, "${response.errorBody}")
                AuResult.Failure(
                        AugustError.fromApiResponse(response, "Unable to set entry code state for lock user")
                )
            }
            is ApiSuccessResponse -> {
                AuResult.Success(response.body.asCredentialMapModel())
            }
        }
    }

    suspend fun updateLock(lockID: String, body: JsonObject): AuResult<Lock> {
        val response = ApiResponse.create { _api.updateLockData(lockID, body) }
        return when (response) {
            is ApiEmptyResponse -> {
                AuResult.Failure(
                        AugustError.fromApiResponse(response, "No response for updating lock")
                )
            }
            is ApiErrorResponse -> {
                AuResult.Failure(
                        AugustError.fromApiResponse(response, "Unable to update lock")
                )
            }
            is ApiSuccessResponse -> {
                AuResult.Success(response.body.asLock())
            }
        }
    }

    /**
     * Unlike the other calls, this returns the raw Retrofit Response, so the caller must check
     * whether it succeeded. The body sent is {"zone": timeZoneID}.
     */
    suspend fun updateTimeZone(lockID: String, timeZoneID: String): Response<TimeZoneOffsets> {
        val body = JsonObject()
        body.addProperty("zone", timeZoneID)
        return _api.updateLockTimeZone(lockID, body)
    }
}
