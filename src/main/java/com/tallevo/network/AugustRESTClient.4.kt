package com.tallevo.network

import com.tallevo.Log
import com.tallevo.ble.connection.synchronizers.FirmwareUpdateInfoResponse
import com.tallevo.error.AugustError
import com.tallevo.model.House
import com.tallevo.model.User
import com.tallevo.model.asCredentialMapModel
import com.tallevo.model.credentials.Credential
import com.tallevo.model.data.UserData
import com.tallevo.model.data.capabilities.DeviceCapabilitiesResponse
import com.tallevo.model.data.lock.DeviceCalibrationImageUrl
import com.tallevo.util.orDefault
import java.util.concurrent.CancellationException
import retrofit2.HttpException
import retrofit2.Response

/**
 * Wraps each AugustRESTApi call and turns its outcome into an AuResult, except the capability
 * lookups, which return the raw Response.
 */
class AugustRESTClient(private val _api: AugustRESTApi) {

    companion object {
        private val TAG = AugustRESTClient::class.java.simpleName
    }

    @Throws(HttpException::class, Exception::class, IllegalArgumentException::class)
    internal suspend fun getCalibrationAssets(lockID: String): AuResult<DeviceCalibrationImageUrl> {
        // An empty id returns a Failure without calling the server.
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

        return when (response) {
            is ApiSuccessResponse -> AuResult.Success(response.body)
            is ApiEmptyResponse -> AuResult.Failure(Exception("Error getting device resources with calibrationSteps"))
            is ApiErrorResponse -> AuResult.Failure(
                response.error.orDefault("Error getting device resources with calibrationSteps")
            )
        }

    }

    suspend fun getCredentials(
        lockId: String,
        credentialType: Credential.Type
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

                // The cast is outside the try above, so a body of another type throws to the
                // caller instead of becoming a Failure.
                val user = User.fromData(response.body as UserData)
                AuResult.Success(user)

            }
        }
    }

    suspend fun getDeviceCapabilities(
        deviceType: String, deviceID: String, serialNumber: String, udID: String
    ): Response<DeviceCapabilitiesResponse> {
        val map = mutableMapOf<String, String>()

        // The absent value is the literal string "null", not a Kotlin null. deviceID wins over
        // serialNumber, so only one is sent: deviceID "null" and serialNumber "A1" gives
        // {serialNumber=A1}.
        if (deviceID != "null") {
            map["deviceID"] = deviceID
        } else if (serialNumber != "null") {
            map["serialNumber"] = serialNumber
        }

        if (udID != "null") {
            map["udID"] = udID
        }

        // No try here, so network exceptions reach the caller instead of becoming a Failure.
        return _api.getDeviceCapabilities(deviceType, map)
    }

    suspend fun getDeviceCapabilitiesForUnity(
        deviceType: String,
        deviceID: String,
        hostHardwareId: String,
        serialNumber: String,
        productId: String,
        productType: String
    ): Response<DeviceCapabilitiesResponse> {
        val map = mutableMapOf<String, String>()

        // Unlike getDeviceCapabilities, every id that is not the string "null" is sent, so
        // deviceID and serialNumber can both appear.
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
        // Always added, even when every id is "null".
        map["topLevelHost"] = "true"

        return _api.getDeviceCapabilities(deviceType, map)
    }


    internal suspend fun getFirmwareUpdates(
        lockID: String, chipsetAndVersion: MutableMap<String, String>
    ): AuResult<FirmwareUpdateInfoResponse> {

        val response = try {
            // The chipset-to-version map is passed through as given.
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
                // The raw error body is logged here because only the message below goes into the
                // returned error.
                Log.e(TAG, response.errorBody.toString())
                val e =
                    AugustError.fromApiResponse(response, "Unable to fetch house Data for the id $houseID")
                AuResult.Failure(e)
            }
            is ApiSuccessResponse -> {
                // House.fromData also runs outside the try, so anything it throws reaches the
                // caller.
                AuResult.Success(House.fromData(response.body))
            }
        }
    }
}
