package com.tallevo.network

import com.tallevo.error.AugustError
import com.tallevo.error.AugustInternalOperationException
import com.tallevo.model.CreateHouseResponse
import com.tallevo.model.Lock
import com.tallevo.model.User
import com.tallevo.model.credentials.Credential
import com.tallevo.model.credentials.MutableCredential
import com.tallevo.model.credentials.mutate
import com.tallevo.model.data.credentials.CreateUnverifiedUserPinTypeCredentialRequestBody
import com.tallevo.model.toCredential
import com.tallevo.network.model.CreateHouseParams
import com.tallevo.util.orDefault
import com.tallevo.wifiProvisioning.models.BridgeModel
import com.tallevo.wifiProvisioning.models.CreateBridgeResponse
import com.google.gson.JsonObject
import java.util.concurrent.CancellationException

/**
 * Every call is wrapped into an ApiResponse, and its success, empty or error case is mapped either
 * to an AuResult or to a thrown AugustApiFailure.
 */
internal class AugustRESTClient (private val _api : AugustRESTApi) {

    companion object

    @Deprecated("Use queryLock with AuResult return type")
    @Throws(AugustApiFailure::class)
    internal suspend fun queryLock(lockIdOrSerial: String): Lock {
        // Any exception from the call, cancellation included, is wrapped into an error response
        // here and then rethrown as AugustApiFailure.
        val response = try {
            ApiResponse.create(_api.queryLock(lockIdOrSerial))
        } catch (e: Exception) {
            ApiResponse.create<Lock>(e)
        }
        when (response) {
            is ApiSuccessResponse -> {
                return retryFeatureAsSimpleOperation {
                    // Logic to get user type requires an additional network call. But this 2nd call is almost entirely redundant. We only need to do it because serial # may be called on this method and then the returned lock ID needs to be used. For all cases other than serial #, we could have just returned response.body. But still don't want potential NPEs, so do this regardless
                    val lockUserTypeResult = queryLockUsersHouse(Lock(id = response.body.id))
                    // If the user-house lookup fails, the lock is still returned, with userType
                    // set to UserType.None instead of failing the whole query.
                    response.body.mutate {
                        userType = lockUserTypeResult.getOrNull()?.accessType ?: UserType.None
                    }
                }
            }
            is ApiEmptyResponse -> throw AugustApiFailure("Unable to query lock because lock id or serial number is null")
            is ApiErrorResponse -> throw AugustApiFailure("Unable to query lock", response.error)
        }
    }

    @Deprecated("Use queryLock with AuResult return type")
    @Throws(AugustApiFailure::class)
    internal suspend fun queryLockUsersHouse(lock: Lock): LockUserTypeResponse {
        val response = try {
            // checkNotNull throws IllegalStateException inside the try. That becomes an error
            // response, so a null lock id surfaces as AugustApiFailure.
            ApiResponse.create(_api.queryLockUserHouse(checkNotNull(lock.id)))
        } catch (e: Exception) {
            ApiResponse.create<LockUserTypeResponse>(e)
        }
        when (response) {
            is ApiSuccessResponse -> {
                return response.body
            }
            is ApiEmptyResponse -> throw AugustApiFailure("Unable to query lock user house because lock id is null")
            is ApiErrorResponse -> throw AugustApiFailure("Unable to query lock user house", response.error)
        }
    }

    suspend fun changeUserAccessTypeForLock(lock: Lock, user: User, type: User.UserType): AuResult<Boolean> {
        val response = try {
            // A null lock or user id makes `!!` throw inside the try. The generic catch then turns
            // it into an error response, so the caller gets a Failure rather than a crash.
            ApiResponse.create(_api.changeUserAccessTypeForLock(lock.id!!, user.id!!, type.value, JsonObject()))
        } catch (e: CancellationException) {
            throw e
        } catch (e: Exception) {
            ApiResponse.create(e, null)
        }
        return when (response) {
            is ApiSuccessResponse -> {
                // The response body is ignored. Success only means the server accepted the change.
                AuResult.Success(true)
            }
            is ApiEmptyResponse -> AuResult.Failure(AugustError.fromApiResponse(response, "Unable to change user permissions for lock because lock id or other user id is null"))
            is ApiErrorResponse -> AuResult.Failure(AugustError.fromApiResponse(response, "Unable to change user permissions for lock"))
        }
    }

    internal suspend fun createBridge(
        mfgBridgeId: String,
        lockId: String,
        bridgeModel: BridgeModel,
        requestingClient: String
    ): AuResult<CreateBridgeResponse> {
        // Keys are the server's field names, casing included, so they must not be renamed.
        val requestBody = hashMapOf(
            "mfgBridgeID" to mfgBridgeId,
            "LockID" to lockId,
            "deviceModel" to bridgeModel.getServerTypeAlias(),
            "requestingClient" to requestingClient
        )
        val response = try {
            ApiResponse.create(_api.createBridge(requestBody))
        } catch (e: CancellationException) {
            throw e
        } catch (e: Exception) {
            ApiResponse.create(e, null)
        }
        return when (response) {
            is ApiSuccessResponse -> {
                AuResult.Success(response.body)
            }
            is ApiEmptyResponse -> AuResult.Failure(AugustError.fromApiResponse(response, "Unexpectedly empty response"))
            is ApiErrorResponse -> AuResult.Failure(AugustError.fromApiResponse(response, "Can't Create Bridge due to ${response.error}"))
        }
    }

    internal suspend fun createHouse(createHouseParams: CreateHouseParams): AuResult<CreateHouseResponse> {
        val response = try {
            ApiResponse.create(_api.createHouse(createHouseParams))
        } catch (e: CancellationException) {
            throw e
        } catch (e: Exception) {
            ApiResponse.create(e, null)
        }
        return when (response) {
            is ApiSuccessResponse -> AuResult.Success(response.body)
            is ApiEmptyResponse -> AuResult.Failure(exception = Error("create house response empty"))
            is ApiErrorResponse -> AuResult.Failure(exception = response.error.orDefault("Unable to create house"))
        }
    }

    suspend fun createRuleForLockUser(lock: Lock, user: User, ruleBody: JsonObject): AuResult<String> {
        // Checking both ids up front means the `!!` below cannot throw. A missing id fails without
        // any network call.
        if (lock.id == null || user.id == null) {
            return AuResult.Failure(exception = Error("Unable to create rule for lock user because lock id or user id is null"))
        }
        val response = try {
            ApiResponse.create(_api.createRuleForLockUser(lockId = lock.id!!, userId = user.id!!, ruleBody = ruleBody))
        } catch (e: CancellationException) {
            throw e
        } catch (e: Exception) {
            ApiResponse.create(e, null)
        }
        when (response) {
            is ApiEmptyResponse -> return AuResult.Failure(exception = AugustError.fromApiResponse(response, "Unable to create rule for lock user because lock id or user id is null"))
            is ApiErrorResponse -> return AuResult.Failure(exception = AugustError.fromApiResponse(response, "Unable to create rule for lock user"))
            is ApiSuccessResponse -> {
                val body = response.body
                // A successful HTTP response with no RuleID field is still reported as a Failure.
                if (body?.get("RuleID") != null) {
                    return AuResult.Success(response.body?.get("RuleID")!!.asString)
                } else {
                    return AuResult.Failure(exception = AugustError.fromApiResponse(response, "Unable to create rule for lock user"))
                }
            }
        }
    }

    /**
     * Creates unverified user type pin credential
     * @param user user information for the unverified user credential. firstName, lastName and phone are required
     * @param lock the lock to grant access to
     * @return result wrapping the newly created credential
     */
    suspend fun createUnverifiedUserPinTypeCredential(user: User, lock: Lock): AuResult<Credential> {
        // The required fields are checked in order: lock id, first name, last name, phone. The
        // first missing one returns a Failure and no request is sent.
        val lockId = lock.id
            ?: return AuResult.Failure<RuntimeException>(
                AugustInternalOperationException(
                    AugustInternalOperationException.InternalOperationErrorCode.UNVERIFIED_USER_CREATION_FAILURE,
                    "Lock id cannot be null"
                )
            )

        val firstName = user.firstName
            ?: return AuResult.Failure<RuntimeException>(
                AugustInternalOperationException(
                    AugustInternalOperationException.InternalOperationErrorCode.UNVERIFIED_USER_CREATION_FAILURE,
                    "User first name cannot be null"
                )
            )

        val lastName = user.lastName
            ?: return AuResult.Failure<RuntimeException>(
                AugustInternalOperationException(
                    AugustInternalOperationException.InternalOperationErrorCode.UNVERIFIED_USER_CREATION_FAILURE,
                    "User last name cannot be null"
                )
            )

        val phoneNumber = user.phone
            ?: return AuResult.Failure<RuntimeException>(
                AugustInternalOperationException(
                    AugustInternalOperationException.InternalOperationErrorCode.UNVERIFIED_USER_CREATION_FAILURE,
                    "User phone number cannot be null"
                )
            )
        val requestBody = CreateUnverifiedUserPinTypeCredentialRequestBody(
            lockId = lockId,
            firstName = firstName,
            lastName = lastName,
            phoneNumber = phoneNumber
        )
        val response = try {
            ApiResponse.create(_api.createUnverifiedPinTypeCredential(line = requestBody))
        } catch (e: CancellationException) {
            throw e
        } catch (e: Exception) {
            ApiResponse.create(e, null)
        }
        when (response) {
            is ApiEmptyResponse -> return AuResult.Failure(exception = AugustError.fromApiResponse(response, "Empty response for creating an unverified user for entry code"))
            is ApiErrorResponse -> return AuResult.Failure(exception = AugustError.fromApiResponse(response, "Unable to create unverified user for entry code"))
            is ApiSuccessResponse -> {
                // Type and lock id are always set from this call's own input rather than read from
                // the response body.
                val credential: MutableCredential = response.body.toCredential().mutate()
                credential.type = Credential.Type.Pin
                credential.lockId = lockId
                return AuResult.Success(credential)
            }
        }
    }


}
