package com.tallevo.network

import com.tallevo.Log
import com.tallevo.error.AugustError
import com.tallevo.model.Lock
import com.tallevo.model.User
import com.tallevo.model.credentials.Credential
import com.tallevo.model.data.AddLockToHouseParams
import com.tallevo.model.data.LockInfoResponse
import com.tallevo.network.model.BeginSecureConnectionResponse
import com.tallevo.network.model.credential.GetOrGenerateCredentialAndSlotForUserResponse
import com.tallevo.network.model.provisoning.AdvertisingLockIdsMatchParams
import com.tallevo.network.model.provisoning.AdvertisingLockIdsMatchResponse
import com.tallevo.util.orDefault
import java.util.HashMap
import java.util.concurrent.CancellationException

// Wraps the August REST API: hands each call to the API service and maps the
// outcome to an AuResult.
class AugustRESTClient(
    private val _api: AugustRESTApi
) {

    private suspend fun getOrGenerateCredentialForLock(
            lockId: String,
            userId: String,
            type: Credential.Type
    ): AuResult<GetOrGenerateCredentialAndSlotForUserResponse> {
        val response = try {
            ApiResponse.create(_api.getOrGenerateCredentialForUser(lockId, userId, type))
        } catch (e: Exception) {
            // Turn any failure (e.g. an HTTP exception) into a standard error response;
            // cancellation is rethrown.
            if (e is CancellationException) {
                throw e
            }
            ApiResponse.create(e, null)
        }

        return when (response) {
            is ApiEmptyResponse -> {
                AuResult.Failure(AugustError.fromApiResponse(response, "Empty response when retrieving/generating credential for lock"))
            }
            is ApiErrorResponse -> {
                // toString() of a null errorBody logs the text "null" rather than throwing.
                Log.e(TAG, response.errorBody.toString())
                AuResult.Failure(AugustError.fromApiResponse(response, "Unable to generate credential for lock"))
            }
            is ApiSuccessResponse -> {
                Log.i(TAG, "successfully generated and/or received credential (type=$type)")
                AuResult.Success(response.body)
            }
        }
    }

    internal suspend fun addLockToHouse(addLockToHouseParams: AddLockToHouseParams): AuResult<LockInfoResponse> {
        // Catching Exception would also catch CancellationException, so it is rethrown to keep
        // coroutine cancellation working; every other failure becomes an error response.
        val response = try {
            ApiResponse.create(_api.addLockToHouse(addLockToHouseParams))
        } catch (e: Exception) {
            if (e is CancellationException) {
                throw e
            }
            ApiResponse.create(e, null)
        }

        // An empty response fails with a plain Error rather than an AugustError. An error response
        // falls back to the default message when it carries no error.
        return when (response) {
            is ApiSuccessResponse -> AuResult.Success(response.body)
            is ApiEmptyResponse -> AuResult.Failure(Error("add lock to house response empty"))
            is ApiErrorResponse -> AuResult.Failure(response.error.orDefault("Unable to add lock to house"))
        }
    }

    suspend fun addUserToLock(user: User, lock: Lock): AuResult<Boolean> {
        val params = HashMap<String, String>()
        params["Name"] = user.fullName()
        val response = try {
            // A user with no userType sends null for that argument.
            ApiResponse.create(_api.addUserToLock(user.bestIdentifier, lock.id, user.userType?.value, params))
        } catch (e: Exception) {
            if (e is CancellationException) {
                throw e
            }
            ApiResponse.create(e, null)
        }

        return when (response) {
            is ApiEmptyResponse -> {
                AuResult.Failure(AugustError.fromApiResponse(response, "No response for adding user to lock"))
            }
            is ApiErrorResponse -> {
                Log.e(TAG, response.errorBody.toString())
                AuResult.Failure(AugustError.fromApiResponse(response, "Unable to add user to lock"))
            }
            is ApiSuccessResponse -> {
                // The response body is ignored; any success maps to true.
                AuResult.Success(true)
            }
        }
    }

    internal suspend fun advertisingLockIdsMatch(
        serialNumber: String,
        lockIds: List<String>
    ): AuResult<AdvertisingLockIdsMatchResponse> {
        val response = try {
            ApiResponse.create(_api.advertisingLockIdsMatch(AdvertisingLockIdsMatchParams(serialNumber, lockIds)))
        } catch (e: Exception) {
            if (e is CancellationException) {
                throw e
            }
            ApiResponse.create(e, null)
        }
        // These branches fail the same way as in addLockToHouse: a plain Error when empty, and the
        // default message when no error is present.
        return when (response) {
            is ApiSuccessResponse -> AuResult.Success(response.body)
            is ApiEmptyResponse -> AuResult.Failure(Error("get advertising lockIds match response empty"))
            is ApiErrorResponse -> AuResult.Failure(response.error.orDefault("Unable to advertising lockIds match"))
        }
    }

    /**
     * Unlike the other calls, this one has no try/catch, so any network or HTTP exception,
     * including cancellation, reaches the caller instead of becoming an AuResult.
     */
    suspend fun beginSecureConnectionAndWait(lockID: String, mRand1: Int, mRand2: Int, intent: String): BeginSecureConnectionResponse {
        // Both values go out as decimal strings, so a negative Int keeps its minus sign (e.g. -5
        // becomes "-5").
        val beginSecureConnectionParams = HashMap<String, String>(2).apply {
            put("mRand1", mRand1.toString())
            put("mRand2", mRand2.toString())
        }

        return _api.beginSecureConnectionAndWait(lockID, intent, beginSecureConnectionParams)
    }

    companion object {
        private val TAG = AugustRESTClient::class.java.simpleName
        const val STRING_VALUE_UNDEFINED = "null"
        const val HOUSE_ACTIVITIES_VERSION = "4.0.0"
        const val DEVICE_SERIAL_NUMBER_KEY = "serialNumber"
        const val HHID_KEY = "hhID"
        const val DEVICE_ID_KEY = "deviceID"
        const val DEVICE_UDID_KEY = "udID"
        const val PRODUCT_ID_KEY = "productID"
        const val PRODUCT_TYPE_ID_KEY = "productTypeID"
        const val TOP_LEVEL_HOST_KEY = "topLevelHost"
    }
}
