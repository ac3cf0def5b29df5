/*
 * Turns calls on a suspend REST service interface (_api) into AuResult values for locks, houses,
 * users, bridges, keypads, credentials and firmware. Most methods follow one path: build a request
 * body or query map, call the matching _api method, turn the outcome into an ApiResponse (success,
 * empty or error), and map those three kinds to AuResult.Success or AuResult.Failure, often with a
 * message built by AugustError.fromApiResponse. Some methods catch exceptions inline and rethrow
 * CancellationException, while others pass the call to wrap and match its result the same way. A
 * few methods return the raw Retrofit Response or the API's own response type, so errors and
 * exceptions reach the caller. The class keeps no mutable state besides the injected _api, so
 * calls do not depend on one another's order.
 */
package com.tallevo.network

import com.tallevo.Log
import com.tallevo.ble.connection.TimeZoneOffsets
import com.tallevo.ble.connection.decorators.models.BatteryInfoRequest
import com.tallevo.ble.connection.decorators.models.BatteryInfoResponse
import com.tallevo.ble.connection.decorators.models.SetupResourcesResponse
import com.tallevo.ble.connection.synchronizers.FirmwareUpdateInfoResponse
import com.tallevo.ble.connection.synchronizers.LockResetType
import com.tallevo.ble.supporting.OfflineKey
import com.tallevo.ble2.LockAction
import com.tallevo.error.AugustError
import com.tallevo.error.AugustInternalOperationException
import com.tallevo.error.AugustOperationException
import com.tallevo.model.Bridge
import com.tallevo.model.CreateHouseResponse
import com.tallevo.model.manageduser.UserAccessibleDoorbell
import com.tallevo.model.House
import com.tallevo.model.Keypad
import com.tallevo.model.Lock
import com.tallevo.model.User
import com.tallevo.model.manageduser.UserAccessibleWASystem
import com.tallevo.model.manageduser.UserAccessibleLock
import com.tallevo.model.asCapabilities
import com.tallevo.model.asCredentialMapModel
import com.tallevo.model.asKeypad
import com.tallevo.model.asLock
import com.tallevo.model.credentials.Credential
import com.tallevo.model.credentials.GeneratedCredential
import com.tallevo.model.credentials.MutableCredential
import com.tallevo.model.credentials.mutate
import com.tallevo.model.data.AccessTokenResponse
import com.tallevo.model.data.AddLockToHouseParams
import com.tallevo.model.data.LockInfoResponse
import com.tallevo.model.data.RemoveUserResponse
import com.tallevo.model.data.UserData
import com.tallevo.model.data.capabilities.DeviceCapabilitiesResponse
import com.tallevo.model.data.capabilities.KeypadCapabilities
import com.tallevo.model.data.credentials.CreateUnverifiedUserPinTypeCredentialRequestBody
import com.tallevo.model.data.credentials.UpdateCredentialRequestBody
import com.tallevo.model.data.lock.DeviceCalibrationImageUrl
import com.tallevo.model.manageduser.ManagedUserDevices
import com.tallevo.model.manageduser.UserAccessibleAlarm
import com.tallevo.model.supporting.credentials.StateCommand
import com.tallevo.model.supporting.credentials.StateCommandAction
import com.tallevo.model.supporting.credentials.schedule.Rule
import com.tallevo.model.supporting.credentials.schedule.ScheduleType
import com.tallevo.model.toBridge
import com.tallevo.model.toCredential
import com.tallevo.network.model.AccessTokenParams
import com.tallevo.network.model.AdditionalIconTypes
import com.tallevo.network.model.BeginSecureConnectionResponse
import com.tallevo.network.model.CreateHouseParams
import com.tallevo.network.model.EventsWrapper
import com.tallevo.network.model.EventsWrapperTypeAdapterFactory
import com.tallevo.network.model.FactoryResetResponse
import com.tallevo.network.model.FinalizeSecureConnectionResponse
import com.tallevo.network.model.HouseGuestList
import com.tallevo.network.model.HouseUser
import com.tallevo.network.model.credential.GetOrGenerateCredentialAndSlotForUserResponse
import com.tallevo.network.model.keypad.GetKeypadResponseBody
import com.tallevo.network.model.lock.GetLockResponseBody
import com.tallevo.network.model.provisoning.AdvertisingLockIdsMatchParams
import com.tallevo.network.model.provisoning.AdvertisingLockIdsMatchResponse
import com.tallevo.util.Data
import com.tallevo.util.network.BridgeHttpException
import com.tallevo.util.orDefault
import com.tallevo.wifiProvisioning.models.BridgeModel
import com.tallevo.wifiProvisioning.models.CreateBridgeResponse
import analytics.pairs.UnitHolder
import com.google.gson.GsonBuilder
import com.google.gson.JsonObject
import androidx.annotation.Keep
import java.util.HashMap
import java.util.Locale
import java.util.concurrent.CancellationException
import okhttp3.ResponseBody
import org.joda.time.DateTime
import org.joda.time.DateTimeZone
import retrofit2.HttpException
import retrofit2.Response

// Wraps the August REST API: hands each call to the API service and maps the
// outcome to an AuResult.
class AugustRESTClient(
    private val _api: AugustRESTApi
) {

    /**
     * Used by generateCredentialForLock. It calls getOrGenerateCredentialForUser for the user,
     * lock and credential type and hands back the response body, which holds the pin and slot. An
     * empty body and an error response both become failures built by AugustError.fromApiResponse;
     * only the error case logs the error body.
     */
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
                Log.e(TAG, response.errorBody.toString())
                AuResult.Failure(AugustError.fromApiResponse(response, "Unable to generate credential for lock"))
            }
            is ApiSuccessResponse -> {
                Log.i(TAG, "successfully generated and/or received credential (type=$type)")
                // The body is passed on unchanged; generateCredentialForLock reads pin and slot
                // from it.
                AuResult.Success(response.body)
            }
        }
    }

    /**
     * Sends the params as the request body and returns the server's LockInfoResponse. An empty
     * body fails with a plain Error. An error response keeps its own error, and orDefault supplies
     * the fallback message.
     */
    internal suspend fun addLockToHouse(addLockToHouseParams: AddLockToHouseParams): AuResult<LockInfoResponse> {
        val response = try {
            ApiResponse.create(_api.addLockToHouse(addLockToHouseParams))
        } catch (e: Exception) {
            // CancellationException is itself an Exception, so this check has to come first in the
            // catch block. Without it, cancelling the calling coroutine would be turned into an
            // error result instead of stopping the coroutine.
            if (e is CancellationException) {
                throw e
            }
            ApiResponse.create(e, null)
        }

        return when (response) {
            is ApiSuccessResponse -> AuResult.Success(response.body)
            is ApiEmptyResponse -> AuResult.Failure(Error("add lock to house response empty"))
            is ApiErrorResponse -> AuResult.Failure(response.error.orDefault("Unable to add lock to house"))
        }
    }

    /**
     * Adds the user to the lock with the user's type, sending the full name in a form map under
     * Name. The user is identified by getBestIdentifier rather than by id, and a null userType
     * sends a null type value. A success ignores the body and yields true.
     */
    suspend fun addUserToLock(user: User, lock: Lock): AuResult<Boolean> {
        val params = HashMap<String, String>()
        params["Name"] = user.fullName()
        val response = try {
            ApiResponse.create(_api.addUserToLock(user.getBestIdentifier(), lock.id, user.userType?.value, params))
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
                // Only the error case logs the error body before the failure is built.
                Log.e(TAG, response.errorBody.toString())
                AuResult.Failure(AugustError.fromApiResponse(response, "Unable to add user to lock"))
            }
            is ApiSuccessResponse -> {
                AuResult.Success(true)
            }
        }
    }

    /**
     * Sends the serial number and the list of advertised lock ids together in
     * AdvertisingLockIdsMatchParams and returns the server's AdvertisingLockIdsMatchResponse as
     * is.
     */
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
        return when (response) {
            is ApiSuccessResponse -> AuResult.Success(response.body)
            is ApiEmptyResponse -> AuResult.Failure(Error("get advertising lockIds match response empty"))
            is ApiErrorResponse -> AuResult.Failure(response.error.orDefault("Unable to advertising lockIds match"))
        }
    }

    /**
     * Unlike most methods here, this one has no try and no result mapping: any exception from the
     * call reaches the caller, and the response type comes straight from _api. The two integers go
     * as decimal strings under mRand1 and mRand2; for example 42 and -7 become "42" and "-7".
     * intent may be null and is passed through.
     */
    suspend fun beginSecureConnectionAndWait(lockID: String, mRand1: Int, mRand2: Int, intent: String?): BeginSecureConnectionResponse {
        val beginSecureConnectionParams = HashMap<String, String>(2).apply {
            put("mRand1", mRand1.toString())
            put("mRand2", mRand2.toString())
        }

        return _api.beginSecureConnectionAndWait(lockID, intent, beginSecureConnectionParams)
    }

    /**
     * Changes the user's access type on the lock to type.value and sends an empty JSON object as
     * the body. Both ids are read with !! inside the try, so a null id raises an exception there,
     * and the Exception clause handles it like any other call failure.
     */
    suspend fun changeUserAccessTypeForLock(lock: Lock, user: User, type: User.UserType): AuResult<Boolean> {
        val response = try {
            ApiResponse.create(_api.changeUserAccessTypeForLock(lock.id!!, user.id!!, type.value, JsonObject()))
        } catch (e: CancellationException) {
            throw e
        } catch (e: Exception) {
            ApiResponse.create(e, null)
        }
        return when (response) {
            is ApiSuccessResponse -> {
                AuResult.Success(true)
            }
            is ApiEmptyResponse -> AuResult.Failure(AugustError.fromApiResponse(response, "Unable to change user permissions for lock because lock id or other user id is null"))
            is ApiErrorResponse -> AuResult.Failure(AugustError.fromApiResponse(response, "Unable to change user permissions for lock"))
        }
    }

    /**
     * Registers a bridge for a lock. The four inputs become a string map with the keys
     * mfgBridgeID, LockID, deviceModel and requestingClient, and deviceModel is taken from
     * bridgeModel.serverTypeAlias. On an error response the message embeds response.error as text.
     */
    internal suspend fun createBridge(
        mfgBridgeId: String,
        lockId: String,
        bridgeModel: BridgeModel,
        requestingClient: String
    ): AuResult<CreateBridgeResponse> {
        val requestBody = hashMapOf(
            "mfgBridgeID" to mfgBridgeId,
            "LockID" to lockId,
            "deviceModel" to bridgeModel.serverTypeAlias,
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

    /**
     * Sends the params to create a house and returns the server's CreateHouseResponse. An empty
     * body fails with a plain Error, and an error response keeps its own error, with a fallback
     * message from orDefault.
     */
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
            is ApiEmptyResponse -> AuResult.Failure(error = Error("create house response empty"))
            is ApiErrorResponse -> AuResult.Failure(error = response.error.orDefault("Unable to create house"))
        }
    }

    /**
     * Creates a rule for the user on the lock from a JSON body that the caller builds. If the lock
     * id or the user id is null, the method fails before any request is sent.
     */
    suspend fun createRuleForLockUser(lock: Lock, user: User, ruleBody: JsonObject): AuResult<String> {
        if (lock.id == null || user.id == null) {
            return AuResult.Failure(error = Error("Unable to create rule for lock user because lock id or user id is null"))
        }
        val response = try {
            ApiResponse.create(_api.createRuleForLockUser(lockID = lock.id!!, userID = user.id!!, body = ruleBody))
        } catch (e: CancellationException) {
            throw e
        } catch (e: Exception) {
            ApiResponse.create(e, null)
        }
        when (response) {
            is ApiEmptyResponse -> return AuResult.Failure(error = AugustError.fromApiResponse(response, "Unable to create rule for lock user because lock id or user id is null"))
            is ApiErrorResponse -> return AuResult.Failure(error = AugustError.fromApiResponse(response, "Unable to create rule for lock user"))
            is ApiSuccessResponse -> {
                // A success only counts if the body has a RuleID member, and its value is returned
                // through asString. For example, a body {"RuleID": "r1"} yields "r1". A body
                // without RuleID, or a null body, becomes a failure.
                val body = response.body
                if (body?.get("RuleID") != null) {
                    return AuResult.Success(response.body?.get("RuleID")!!.asString)
                } else {
                    return AuResult.Failure(error = AugustError.fromApiResponse(response, "Unable to create rule for lock user"))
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
        // The required fields are checked in order: lock id, first name, last name, then phone.
        // The first one that is null ends the call with an UNVERIFIED_USER_CREATION_FAILURE naming
        // that field, and no request is sent.
        val lockId = lock.id
            ?: return AuResult.Failure(
                AugustInternalOperationException(
                    AugustInternalOperationException.InternalOperationErrorCode.UNVERIFIED_USER_CREATION_FAILURE,
                    "Lock id cannot be null"
                )
            )

        val firstName = user.firstName
            ?: return AuResult.Failure(
                AugustInternalOperationException(
                    AugustInternalOperationException.InternalOperationErrorCode.UNVERIFIED_USER_CREATION_FAILURE,
                    "User first name cannot be null"
                )
            )

        val lastName = user.lastName
            ?: return AuResult.Failure(
                AugustInternalOperationException(
                    AugustInternalOperationException.InternalOperationErrorCode.UNVERIFIED_USER_CREATION_FAILURE,
                    "User last name cannot be null"
                )
            )

        val phoneNumber = user.phone
            ?: return AuResult.Failure(
                AugustInternalOperationException(
                    AugustInternalOperationException.InternalOperationErrorCode.UNVERIFIED_USER_CREATION_FAILURE,
                    "User phone number cannot be null"
                )
            )
        // Only these four values go to the server; no other field of user is sent.
        val requestBody = CreateUnverifiedUserPinTypeCredentialRequestBody(
            lockId = lockId,
            firstName = firstName,
            lastName = lastName,
            phone = phoneNumber
        )
        val response = try {
            ApiResponse.create(_api.createUnverifiedPinTypeCredential(body = requestBody))
        } catch (e: CancellationException) {
            throw e
        } catch (e: Exception) {
            ApiResponse.create(e, null)
        }
        when (response) {
            is ApiEmptyResponse -> return AuResult.Failure(error = AugustError.fromApiResponse(response, "Empty response for creating an unverified user for entry code"))
            is ApiErrorResponse -> return AuResult.Failure(error = AugustError.fromApiResponse(response, "Unable to create unverified user for entry code"))
            is ApiSuccessResponse -> {
                // The server's body is converted to a credential and then made mutable. Its type
                // is set to Pin and its lockId to the id sent in the request, whatever the
                // converted value held.
                val credential: MutableCredential = response.body.toCredential().mutate()
                credential.type = Credential.Type.Pin
                credential.lockId = lockId
                return AuResult.Success(credential)
            }
        }
    }

    // Bridge, token, factory reset and credential calls that wrap the REST API and turn
    // each response into an AuResult.
    suspend fun finalizeSecureConnectionAndWait(lockID: String, bluetoothResponse: ByteArray): FinalizeSecureConnectionResponse {
        // The lock's reply bytes are converted with Data.bytesToHex and sent under LockResponse.
        // As in beginSecureConnectionAndWait, exceptions are not caught here and the API's own
        // response type is returned.
        val hexData = Data.bytesToHex(bluetoothResponse)
        val map = mutableMapOf<String, String>()
        map["LockResponse"] = hexData
        return _api.finalizeSecureConnectionAndWait(lockID, map)
    }

    /**
     * Disconnects the bridge. On success the body is discarded and the result carries
     * UnitHolder.INSTANCE.
     */
    internal suspend fun disconnectBridge(bridgeID: String): AuResult<UnitHolder> {

        // Instead of an inline try, the call is passed to wrap, and its result is matched against
        // the same three ApiResponse kinds.
        val response = wrap {
            _api.disconnectBridge(bridgeID)
        }

        return when (response) {
            is ApiSuccessResponse -> {
                // Reading the body here has no effect on the result; only the success kind
                // matters.
                response.body
                AuResult.Success(UnitHolder.INSTANCE)
            }
            is ApiEmptyResponse -> AuResult.Failure(
                Error(
                    "Delete Bridge response empty"
                )
            )
            is ApiErrorResponse -> AuResult.Failure(
                response.error.orDefault(
                    "Delete Bridge error due to ${response.error}"
                )
            )
        }
    }

    /**
     * Exchanges the given [AccessTokenParams] for an [AccessTokenResponse].
     */
    internal suspend fun exchangeAccessToken(accessTokenParams: AccessTokenParams): AuResult<AccessTokenResponse> {
        // An empty body gets a failure built through AugustError.fromApiResponse. An error
        // response keeps its own error, with orDefault supplying a message.
        val response = wrap { _api.exchangeAccessToken(accessTokenParams) }
        return when (response) {
            is ApiSuccessResponse -> AuResult.Success(response.body)
            is ApiEmptyResponse -> AuResult.Failure(AugustError.fromApiResponse(response, "exchange access token response empty"))
            is ApiErrorResponse -> AuResult.Failure(response.error.orDefault("Unable to exchange access token"))
        }
    }

    /**
     * Soft or hard factory reset of the lock, depending on [resetType].
     */
    suspend fun factoryReset(lockID: String, resetType: LockResetType): AuResult<FactoryResetResponse> {

        val response = wrap {
            // The reset type picks the endpoint: SoftReset calls softFactoryReset, and any other
            // LockResetType calls hardFactoryReset.
            if(resetType == LockResetType.SoftReset){
                _api.softFactoryReset(lockID)
            }else{
                _api.hardFactoryReset(lockID)
            }
        }

        return when (response) {
            is ApiEmptyResponse -> AuResult.Failure(AugustError.fromApiResponse(response,"Empty response to reset the lock"))
            is ApiErrorResponse -> AuResult.Failure(AugustError.fromApiResponse(response,"Unable to factory reset the lock"))
            is ApiSuccessResponse -> {
                val body = response.body
                // This type check guards the body. A body that is not a FactoryResetResponse,
                // including a null body, is reported as a failure instead of being passed on.
                if (body is FactoryResetResponse) {
                    AuResult.Success(body)
                } else {
                    AuResult.Failure(AugustError.fromApiResponse(response,"Unable to factory reset the lock"))
                }
            }
        }
    }

    // region ---Bridge API---


    /**
     * @param bridgeId: Bridge ID
     * @return [AuResult] which contains [Bridge].
     */
    internal suspend fun getBridgeInfo(bridgeId: String): AuResult<Bridge> {
        // The bridge record from the server is converted with toBridge on success.
        val response = wrap {
            _api.getBridgeInfo(bridgeId)
        }

        return when (response) {
            is ApiSuccessResponse -> AuResult.Success(response.body.toBridge())
            is ApiEmptyResponse -> AuResult.Failure(AugustError.fromApiResponse(response,"Unexpectedly empty response"))
            is ApiErrorResponse -> {
                // Two bridge-specific HTTP codes get their own messages: HTTP_OVERRIDE_SETUP_462
                // and HTTP_ALREADY_SETUP_463, each compared by errorCode against the response
                // code. Any other code gets the general message.
                when (response.code) {
                    BridgeHttpException.HTTP_OVERRIDE_SETUP_462.errorCode -> {
                        AuResult.Failure(AugustError.fromApiResponse(response,"Bridge Override Attempt due to  ${response.error}"))
                    }
                    BridgeHttpException.HTTP_ALREADY_SETUP_463.errorCode -> {
                        AuResult.Failure(AugustError.fromApiResponse(response,"This Bridge Instance already exist on Server due to ${response.error}"))
                    }
                    else -> {
                        AuResult.Failure(AugustError.fromApiResponse(response,"Can't get Bridge Info due to ${response.error}"))
                    }
                }

            }
        }
    }


    @Keep
    suspend fun generateCredentialForLock(lockId: String, userId: String, type: Credential.Type): AuResult<Credential> =

        when (val credentialResult = getOrGenerateCredentialForLock(lockId = lockId, userId = userId, type = type)) {
            is AuResult.Failure -> credentialResult
            is AuResult.Success -> AuResult.Success(GeneratedCredential(pin = credentialResult.value.pin, slot = credentialResult.value.slot, type = type, userId = userId, lockId = lockId))
        }

    @Throws(HttpException::class, Exception::class, IllegalArgumentException::class)
    internal suspend fun getCalibrationAssets(lockID: String): AuResult<DeviceCalibrationImageUrl> {
        // An empty lock id fails at once with IllegalArgumentException, and no network call is
        // made.
        if (lockID.isEmpty()) {
            return AuResult.Failure(IllegalArgumentException("SerialID is empty"))
        }

        // Failures of the call itself become an error response; cancellation is passed on
        val response = try {
            ApiResponse.create(_api.getLockCalibrationAssets(lockID))
        } catch (e: CancellationException) {
            throw e
        } catch (e: Exception) {
            ApiResponse.create(e, null)
        }

        // A success returns the calibration asset body unchanged. An empty body fails with a plain
        // Exception, and an error response keeps its own error, with a fallback message.
        return when (response) {
            is ApiSuccessResponse -> AuResult.Success(response.body)
            is ApiEmptyResponse -> AuResult.Failure(Exception("Error getting device resources with calibrationSteps"))
            is ApiErrorResponse -> AuResult.Failure(
                response.error.orDefault("Error getting device resources with calibrationSteps")
            )
        }

    }

    /**
     * Fetches the lock's credentials, passing credentialType (which may be null) straight to the
     * API. The body is grouped by credential state through asCredentialMapModel. Both failure
     * messages include lockId and credentialType.
     */
    suspend fun getCredentials(
        lockId: String,
        credentialType: Credential.Type?
    ): AuResult<Map<Credential.State, List<Credential>>> {

        val response = try {
            ApiResponse.create(_api.getCredentials(lockId, credentialType))
        } catch (e: CancellationException) {
            throw e
        } catch (e: Exception) {
            ApiResponse.create(e, null)
        }

        return when (response) {
            is ApiEmptyResponse -> AuResult.Failure(
                AugustError.fromApiResponse(
                    response, "No response for retrieving credentials (lockId=$lockId, credentialType=$credentialType)"
                )
            )
            is ApiErrorResponse -> AuResult.Failure(
                AugustError.fromApiResponse(
                    response, "Failed to retrieve credentials (lockId=$lockId, credentialType=$credentialType)"
                )
            )
            is ApiSuccessResponse -> AuResult.Success(response.body.asCredentialMapModel())
        }
    }

    /**
     * Fetches the signed-in user. Empty and error responses both become failures from
     * AugustError.fromApiResponse.
     */
    suspend fun getCurrentUser(): AuResult<User> {

        val response = try {
            ApiResponse.create(_api.getCurrentUser())
        } catch (e: CancellationException) {
            throw e
        } catch (e: Exception) {
            ApiResponse.create(e, null)
        }

        return when (response) {
            is ApiEmptyResponse -> {
                val e = AugustError.fromApiResponse(
                    response,
                    "Empty Response from Server for getting User"

                )
                AuResult.Failure(e)
            }
            is ApiErrorResponse -> {
                val e = AugustError.fromApiResponse(response, "Unable to fetch Current User")

                AuResult.Failure(e)
            }
            is ApiSuccessResponse -> {

                // The body is cast to UserData before User.fromData builds the user.
                val user = User.fromData(response.body as UserData)
                AuResult.Success(user)

            }
        }
    }

    /**
     * Builds the query for a device capability lookup, where STRING_VALUE_UNDEFINED, the text
     * "null", marks an argument as absent. deviceID takes priority over serialNumber: serialNumber
     * is sent only when deviceID is "null". For example, deviceID "null", serialNumber "SN1" and
     * udID "U2" send {serialNumber=SN1, udID=U2}. The raw Response is returned, and exceptions
     * reach the caller.
     */
    suspend fun getDeviceCapabilities(
        deviceType: String, deviceID: String, serialNumber: String, udID: String
    ): Response<DeviceCapabilitiesResponse> {
        val map = mutableMapOf<String, String>()

        if (deviceID != "null") {
            map["deviceID"] = deviceID
        } else if (serialNumber != "null") {
            map["serialNumber"] = serialNumber
        }

        if (udID != "null") {
            map["udID"] = udID
        }

        return _api.getDeviceCapabilities(deviceType, map)
    }

    /**
     * Each of the five identifiers is sent on its own when it is not "null", under deviceID,
     * serialNumber, hhID, productID and productTypeID. topLevelHost is always "true". Unlike
     * getDeviceCapabilities, deviceID and serialNumber can both be sent here.
     */
    suspend fun getDeviceCapabilitiesForUnity(
        deviceType: String,
        deviceID: String,
        hostHardwareId: String,
        serialNumber: String,
        productId: String,
        productType: String
    ): Response<DeviceCapabilitiesResponse> {
        val map = mutableMapOf<String, String>()

        if (deviceID != "null") {
            map["deviceID"] = deviceID
        }
        if (serialNumber != "null") {
            map["serialNumber"] = serialNumber
        }
        if (hostHardwareId != "null") {
            map["hhID"] = hostHardwareId
        }
        if (productId != "null") {
            map["productID"] = productId
        }
        if (productType != "null") {
            map["productTypeID"] = productType
        }
        map["topLevelHost"] = "true"

        return _api.getDeviceCapabilities(deviceType, map)
    }


    /**
     * The chipset-and-version map is handed to the API as is; this method neither reads nor
     * changes it. The success body is returned unchanged.
     */
    internal suspend fun getFirmwareUpdates(
        lockID: String, chipsetAndVersion: MutableMap<String, String>
    ): AuResult<FirmwareUpdateInfoResponse> {

        val response = try {
            ApiResponse.create(_api.getFirmwareUpdateInfo(lockID, chipsetAndVersion))
        } catch (e: CancellationException) {
            throw e
        } catch (e: Exception) {
            ApiResponse.create(e, null)
        }

        return when (response) {
            is ApiSuccessResponse -> AuResult.Success(response.body)
            is ApiEmptyResponse -> AuResult.Failure(
                AugustError.fromApiResponse(
                    response, "Unexpectedly empty response for lock id '$lockID'"
                )
            )
            is ApiErrorResponse -> AuResult.Failure(
                AugustError.fromApiResponse(
                    response, "Failed to find a lock for id '$lockID'"
                )
            )
        }
    }

    /**
     * Fetches one house and builds it with House.fromData. The house id appears in both failure
     * messages, and the error body is logged.
     */
    suspend fun getHouse(houseID: String): AuResult<House> {

        val response = try {
            ApiResponse.create(_api.getHouseData(houseID))
        } catch (e: CancellationException) {
            throw e
        } catch (e: Exception) {
            ApiResponse.create(e, null)
        }
        return when (response) {
            is ApiEmptyResponse -> {
                val e = AugustError.fromApiResponse(
                    response,
                    "Empty Response for houses for the id $houseID"

                )
                AuResult.Failure(e)
            }
            is ApiErrorResponse -> {
                Log.e(TAG, response.errorBody.toString())
                val e =
                    AugustError.fromApiResponse(response, "Unable to fetch house Data for the id $houseID")
                AuResult.Failure(e)
            }
            is ApiSuccessResponse -> {
                AuResult.Success(House.fromData(response.body))
            }
        }
    }

    /**
     * Fetches the house's activities, passing end through unchanged along with a fixed version
     * argument.
     */
    suspend fun getHouseActivities(houseID: String, end: String): AuResult<EventsWrapper> {
        val response = wrap {
            _api.getHouseActivities("4.0.0", houseID, end)
        }

        return when (response) {
            is ApiEmptyResponse -> return AuResult.Failure(AugustError.fromApiResponse(response, "Empty response for @GET /houses/{houseID}/activities for houseId $houseID"))
            is ApiErrorResponse -> {
                Log.e(TAG, response.errorBody.toString())
                return AuResult.Failure(AugustError.fromApiResponse(response, "Unable to fetch house activities"))
            }
            is ApiSuccessResponse -> {
                // The body is decoded by a Gson instance that has EventsWrapperTypeAdapterFactory
                // registered, so that factory controls how EventsWrapper is built. A new Gson
                // instance is created on every call.
                val body = response.body
                val adapter = GsonBuilder().registerTypeAdapterFactory(
                    EventsWrapperTypeAdapterFactory()
                ).create()
                val resp = adapter.fromJson(body, EventsWrapper::class.java)
                AuResult.Success(resp)
            }
        }
    }

    suspend fun getHouseGuestList(houseID: String, additionalIconTypes: Array<AdditionalIconTypes>?): AuResult<HouseGuestList> {
        // Each icon type becomes an indexed query field holding its lowercased enum name. For
        // values named FOO and BAR this gives additionalIconTypes[0]=foo and
        // additionalIconTypes[1]=bar. A null array sends no extra fields.
        val queryFields = if (additionalIconTypes != null) {
            mutableMapOf<String, String>().apply {
                additionalIconTypes.forEachIndexed { index, types ->
                    put("additionalIconTypes[$index]", types.name.lowercase())
                }
            }
        } else {
            emptyMap()
        }

        val response = wrap {
            _api.getHouseGuestListMap(houseID, queryFields)
        }
        return when (response) {
            is ApiSuccessResponse -> {
                // Each entry of the body pairs a user id with a list of raw guest data. Each item
                // is converted with HouseUser.from, and the pairs are rebuilt into a map with the
                // same keys.
                val guestListMap = response.body.map {
                    val (userId, houseUserDataList) = it

                    val listOfHouseUsers = houseUserDataList.map { houseUserData ->
                        HouseUser.from(houseUserData)
                    }

                    userId to listOfHouseUsers

                }.toMap()
                AuResult.Success(HouseGuestList(guestListMap))
            }
            is ApiEmptyResponse -> {
                // An empty body counts as success with no guests, not as a failure.
                Log.w(TAG, "Guest list call succeeded but returned no body")
                AuResult.Success(HouseGuestList(emptyMap()))
            }
            is ApiErrorResponse -> {
                // errorBody may be null here, in which case a fixed text is logged instead.
                Log.e(TAG, response.errorBody?.toString() ?: "No error message")
                AuResult.Failure(AugustError.fromApiResponse(response, "Unable to fetch house activities"))
            }
        }
    }

    /**
     * Fetches all houses of the user, converting each body item with House.fromData. Unlike the
     * guest list, an empty response is a failure.
     */
    suspend fun getHouses(): AuResult<List<House>> {

        val response = wrap {
            _api.getHousesData()
        }
        return when (response) {
            is ApiEmptyResponse -> return AuResult.Failure(
                AugustError.fromApiResponse(
                    response,
                    "Error : Houses List is empty for the User"
                )
            )
            is ApiSuccessResponse -> {

                val data = response.body
                val housesLit = mutableListOf<House>().apply {
                    for (res in data) {
                        add(House.fromData(res))
                    }
                }

                AuResult.Success(housesLit)
            }
            is ApiErrorResponse -> {
                Log.e(TAG, response.errorBody.toString())
                return AuResult.Failure(
                    AugustError.fromApiResponse(
                        response,
                        "Unable to fetch houses"
                    )
                )
            }
        }
    }

    /**
     * Collects devices across several invitations by calling getUserAccessibleDevices once for
     * each invitation id, in order. Locks, doorbells and waSystems from every success are appended
     * together. The alarm is not merged, so the alarm from the last successful response is kept.
     */
    suspend fun getInvitedUserDevices(houseId: String, invitationIds: List<String>
    ): AuResult<ManagedUserDevices> {
        // These counters are compared below against the number of invitation ids to decide whether
        // the whole call failed or came back empty.
        var emptyResponseCount = 0
        var failureCount = 0
        val locks = mutableListOf<UserAccessibleLock>()
        val doorbells = mutableListOf<UserAccessibleDoorbell>()
        val wasystems = mutableListOf<UserAccessibleWASystem>()
        // Starting alarm value, kept if no response succeeds.
        var userAccessibleAlarm: UserAccessibleAlarm = UserAccessibleAlarm(null, "")


        invitationIds.forEach { invitationId ->
            val response = wrap {
                _api.getUserAccessibleDevices(houseId, invitationId)
            }

            when (response) {
                is ApiSuccessResponse -> {
                    // Each body is wrapped in ManagedUserDevices with the invitation id as the
                    // user key before its lists are appended to the running totals.
                    val userDevices = ManagedUserDevices(
                        managedUserData = response.body,
                        userIdOrInvitedUserId = invitationId
                    )
                    locks.addAll(userDevices.locks)
                    doorbells.addAll(userDevices.doorbells)
                    wasystems.addAll(userDevices.waSystems)
                    userAccessibleAlarm = userDevices.alarm
                }
                is ApiEmptyResponse -> {
                    emptyResponseCount++
                    Log.w(TAG, "Guest list call succeeded but returned no body for Invitation Id :- $invitationId" + " with empty response count :- $emptyResponseCount")
                }
                is ApiErrorResponse -> {
                    failureCount++
                    Log.e(TAG, (response.errorBody?.toString() ?: "No error message") + "Failed for Invitation Id:- $invitationId" + " with failure count :- $failureCount")
                }
            }

        }

        // The result fails only when every call returned an error. An empty invitationIds list
        // also lands here, because 0 failures equals size 0. With ids [a, b], where a fails and b
        // is empty, neither count equals 2, so success is returned with the empty merged lists.
        if ( failureCount == invitationIds.size ) {
            return AuResult.Failure(Error("Could not retrieve user accessible devices for Invitation id:- $invitationIds"))
        }

        // When every call returned no body, an empty device set with a blank alarm is returned; in
        // that case the accumulated lists are empty anyway.
        if ( emptyResponseCount == invitationIds.size ) {
            return AuResult.Success(ManagedUserDevices(
                locks = listOf(),
                doorbells = listOf(),
                waSystems = listOf(),
                alarm = UserAccessibleAlarm(null, "")
            ))
        }

        return AuResult.Success(ManagedUserDevices(
            locks = locks,
            doorbells = doorbells,
            waSystems = wasystems,
            alarm = userAccessibleAlarm
        ))
    }

    /**
     * Expression body: the try/catch yields the ApiResponse that the when then maps. A success is
     * converted with asKeypad, and both failures carry the keypad id.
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
            // Reuses getDeviceCapabilities with the keypad id as deviceID and with serial number
            // and udID marked undefined, so the query holds only deviceID. That method returns a
            // raw Response, so here it is wrapped with ApiResponse.create and its exceptions are
            // caught like any other call.
            ApiResponse.create(getDeviceCapabilities("keypad", keypadId, STRING_VALUE_UNDEFINED, STRING_VALUE_UNDEFINED))
        } catch (e: CancellationException) {
            throw e
        } catch (e: Exception) {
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
     * Unlike the expression-bodied getters, this method returns from inside each branch of the
     * when.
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
                // The error body is read in full with string() and appended to the message; a
                // missing body appends nothing. The error is logged before the failure is
                // returned.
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
                // The body is converted with asLock.
                return AuResult.Success(lockData.asLock())
            }
        }
    }

    /**
     * batteryStateOverride defaults to null and is passed to the API unchanged. A success returns
     * the battery body as is.
     */
    @Throws(HttpException::class, Exception::class, IllegalArgumentException::class)
    internal suspend fun getLockBatteryInfoResponse(
        lockId: String,
        batteryStateOverride: String? = null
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
     * Returns the firmware binary for the given chipset and version. The caller receives the
     * OkHttp ResponseBody itself and is responsible for reading and closing it.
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

    /**
     * Fetches all locks the user can see. An empty response and an error response both fail with
     * the same message; only the error case logs the error body.
     */
    suspend fun getLocks(): AuResult<List<Lock>> {
        // This list is filled only in the success branch.
        val locks = mutableListOf<Lock>()
        return when (val response = wrap { _api.getLocksData() }) {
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
                        // Each value must be a JSON object; it is converted with
                        // Lock.Factory.fromJson.
                        val jsonEl = lockEntry.value.asJsonObject
                        val lock = Lock.Factory.fromJson(jsonEl)
                        // The lock id is taken from the map key and overwrites whatever fromJson
                        // set. For example, {"L1": {...}} yields a lock whose id is L1.
                        lock.id = lockEntry.key
                        locks.add(lock)
                    }
                }
                AuResult.Success(locks)
            }
        }
    }

    /**
     * Single-user counterpart of getInvitedUserDevices with one call for userId. An empty body
     * gives success with no devices and a blank alarm, and only an error response fails.
     */
    suspend fun getManagedUserDevices(
        houseId: String,
        userId: String,
    ): AuResult<ManagedUserDevices> {
        return when (
            val response =
                wrap { _api.getUserAccessibleDevices(houseId, userId) }
        ) {
            is ApiEmptyResponse -> {
                Log.w(TAG, "Managed user devices call succeeded but returned no body")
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
                // The success body is wrapped in ManagedUserDevices keyed by userId.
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
        // A success returns the setup resources body unchanged. An empty body fails with a plain
        // Exception, and an error response keeps its own error.
        return when (val response = wrap { _api.getSetupResources(deviceIdentifier) }) {
            is ApiSuccessResponse -> {
                AuResult.Success(response.body)
            }
            is ApiEmptyResponse -> {
                AuResult.Failure(Exception("Error getting setup resources"))
            }
            is ApiErrorResponse -> {
                AuResult.Failure(response.error.orDefault("Error getting setup resources"))
            }
        }
    }

    /**
     * Fetches a user by id and builds it with User.Factory.fromData; only the error case logs the
     * error body.
     */
    suspend fun getUser(userId: String): AuResult<User> {
        return when (val response = wrap { _api.getUserData(userId) }) {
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
                AuResult.Success(User.Factory.fromData(response.body))
            }
        }
    }

    /**
     * Reports a lock action as a form of four fields: mechanical and crypto are always "success",
     * action is the LockAction text in lowercase, and dateTime is the current UTC time from Joda's
     * DateTime.toString. Any success yields true.
     */
    suspend fun logLockOperation(lock: Lock, lockAction: LockAction): AuResult<Boolean> {
        val lockActionForm: MutableMap<String, String> = HashMap(4)
        lockActionForm["mechanical"] = "success"
        lockActionForm["crypto"] = "success"
        lockActionForm["action"] = lockAction.toString().lowercase(Locale.getDefault())
        lockActionForm["dateTime"] = DateTime.now(DateTimeZone.UTC).toString()
        // The form is built before this check, but nothing is sent when the lock has no id.
        val id = lock.id ?: return AuResult.Failure(Error("Unable to log lock operation because lock id is null"))
        return when (
            val response =
                wrap { _api.logLockOperation(id, lockActionForm) }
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

    /**
     * Sends the voltage wrapped in BatteryInfoRequest. On success the body is discarded and the
     * result is UnitHolder.INSTANCE.
     */
    @Throws(HttpException::class, Exception::class, IllegalArgumentException::class)
    internal suspend fun postBatteryInfo(lockId: String, voltage: Int): AuResult<UnitHolder> {

        // Declared without a value and assigned exactly once, from the when below.
        val result: AuResult<UnitHolder>
        val response = try {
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
                response.body
                AuResult.Success(UnitHolder.INSTANCE)
            }
        }
        return result
    }


    /**
     * Posts caller-built event JSON for the lock. Any success yields true, whatever the body
     * holds.
     */
    suspend fun postLockEventData(
        lockID: String,
        payload: JsonObject
    ): AuResult<Boolean> {

        val response = try {
            ApiResponse.create(_api.postLockEventDataAndWait(lockID = lockID, json = payload))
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
            is ApiSuccessResponse -> AuResult.Success(true)
        }
    }

    /**
     * Sends the offline key and the action string for the lock and waits for the reply.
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
                // A success only counts when the body is not null; a success with a null body is
                // reported as a failure.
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
     * Removes the user from the house. Only an error response fails.
     */
    suspend fun removeUserFromHouse(
        userID: String,
        houseID: String
    ): AuResult<RemoveUserResponse> {

        val response = try {
            ApiResponse.create(_api.removeUserFromHouse(userID = userID, houseID = houseID))
        } catch (cancelled: CancellationException) {
            // This exception is rethrown to properly cancel the parent coroutine.
            throw cancelled
        } catch (exception: Exception) {
            ApiResponse.create(exception, null)
        }

        return when (response) {
            is ApiEmptyResponse -> {
                Log.w(TAG, "Empty response body. No pubnub to look for the operation was successful.")
                // An empty response is treated as success, with a RemoveUserResponse whose three
                // fields are all null.
                AuResult.Success(RemoveUserResponse(null, null, null))
            }
            is ApiSuccessResponse -> {
                // A success with a null body yields the same all-null RemoveUserResponse as an
                // empty response, so callers see null fields in both cases.
                response.body?.let {
                    AuResult.Success(it)
                } ?: AuResult.Success(RemoveUserResponse(null, null, null))
            }
            is ApiErrorResponse -> {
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

    /**
     * user.id and lock.id are passed to the API as they are, even if null. Any success yields
     * true.
     */
    suspend fun removeUserFromLock(user: User, lock: Lock): AuResult<Boolean> {
        val response = try {
            ApiResponse.create(_api.removeUserFromLock(user.id, lock.id))
        } catch (cancelled: CancellationException) {
            // This exception is rethrown to properly cancel the parent coroutine.
            throw cancelled
        } catch (exception: java.lang.Exception) {
            ApiResponse.create(exception, null)
        }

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

    // Suspend calls that update lock, user rule, credential state and time zone data
    // through the REST API; each API response is mapped to an AuResult.
    suspend fun removeUserFromRule(rule: Rule, user: User): AuResult<Boolean> {
        // The rule and user ids are read with !! inside the lambda given to wrap, before the API
        // is called. Any success yields true.
        val response = wrap { _api.removeUserFromRule(rule.id!!, user.id!!) }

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

        // Needs a lock id and a non-blank credential user id; otherwise it fails with a plain
        // Error and sends nothing.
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

        // Only one schedule form is filled in. Recurring gives an RFC 5545 string computed in the
        // device's default time zone, Temporary gives the access time string, and any other type
        // leaves both null.
        val rfc5545CalendarStr: String? = if (schedule.type == ScheduleType.Recurring) {
            credential.accessSchedule.getRFC5545String(DateTimeZone.getDefault())
        } else {
            null
        }

        val oneTimeDateTimeStr: String? = if (schedule.type == ScheduleType.Temporary) {
            credential.accessSchedule.getAccessTimeString()
        } else {
            null
        }

        // accessType always carries the schedule type's value, and slot is sent as its string
        // form, so slot 3 becomes "3".
        val body = UpdateCredentialRequestBody(
                pin = pin,
                slot = credential.slot.toString(),
                type = credential.type,
                action = stateCommandAction,
                state = stateCommand,
                accessType = credential.accessSchedule.type.value,
                schedule = rfc5545CalendarStr,
                accessTimes = oneTimeDateTimeStr
        )

        // The credential's userId, not a User object, names the user in the request path.
        val response = wrap { _api.updateCredential(lock.id!!, credential.userId, body) }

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
                // The reply is converted with asCredentialMapModel, as in getCredentials, so
                // callers get the same state-to-list map.
                AuResult.Success(response.body.asCredentialMapModel())
            }
        }
    }

    /**
     * Sends caller-built JSON as the new lock data and returns the lock built from the response
     * with asLock.
     */
    suspend fun updateLock(lockID: String, body: JsonObject): AuResult<Lock> {
        val response = wrap { _api.updateLockData(lockID, body) }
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
     * Sends {"zone": timeZoneID} and returns the raw Retrofit Response, leaving status checks and
     * exceptions to the caller. For example, "Europe/Paris" goes as {"zone":"Europe/Paris"}.
     */
    suspend fun updateTimeZone(lockID: String, timeZoneID: String): Response<TimeZoneOffsets> {
        val body = JsonObject()
        body.addProperty("zone", timeZoneID)
        return _api.updateLockTimeZone(lockID, body)
    }

    companion object {
        /**
         * Log tag for every Log call in this class, taken from the class's simple name.
         */
        private val TAG = AugustRESTClient::class.java.simpleName
        /**
         * The text "null" that getDeviceCapabilities and getDeviceCapabilitiesForUnity compare
         * each argument against before adding it to the query; getKeypadCapabilities passes it for
         * the unused fields.
         */
        const val STRING_VALUE_UNDEFINED = "null"
        const val HOUSE_ACTIVITIES_VERSION = "4.0.0"
        /**
         * These keys have the same text as the query field names built in getDeviceCapabilities
         * and getDeviceCapabilitiesForUnity.
         */
        const val DEVICE_SERIAL_NUMBER_KEY = "serialNumber"
        const val HHID_KEY = "hhID"
        const val DEVICE_ID_KEY = "deviceID"
        const val DEVICE_UDID_KEY = "udID"
        const val PRODUCT_ID_KEY = "productID"
        const val PRODUCT_TYPE_ID_KEY = "productTypeID"
        const val TOP_LEVEL_HOST_KEY = "topLevelHost"
    }
}
