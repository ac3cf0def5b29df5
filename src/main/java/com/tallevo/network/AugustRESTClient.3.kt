package com.tallevo.network

import analytics.pairs.UnitHolder
import common.ApiMarker
import com.tallevo.ble.connection.synchronizers.LockResetType
import com.tallevo.error.AugustError
import com.tallevo.model.Bridge
import com.tallevo.model.toBridge
import com.tallevo.model.credentials.Credential
import com.tallevo.model.credentials.GeneratedCredential
import com.tallevo.model.data.AccessTokenResponse
import com.tallevo.network.model.AccessTokenParams
import com.tallevo.network.model.FactoryResetResponse
import com.tallevo.network.model.FinalizeSecureConnectionResponse
import com.tallevo.util.Data
import com.tallevo.util.orDefault
import com.tallevo.util.network.BridgeHttpException

// Bridge, token, factory reset and credential calls that wrap the REST API and turn
// each response into an AuResult.
internal class AugustRESTClient(private val _api: AugustRESTApi) {

    /**
     * The lock's Bluetooth bytes are sent as a hex string under the "LockResponse" key. This call
     * skips safeApiCall, so a failure reaches the caller as an exception rather than as
     * AuResult.Failure.
     */
    suspend fun finalizeSecureConnectionAndWait(lockID: String, bluetoothResponse: ByteArray): FinalizeSecureConnectionResponse {
        val hexData = Data.bytesToHex(bluetoothResponse)
        val map = mutableMapOf<String, String>()
        map["LockResponse"] = hexData
        return _api.finalizeSecureConnectionAndWait(lockID, map)
    }

    internal suspend fun disconnectBridge(bridgeID: String): AuResult<UnitHolder> {

        val response = safeApiCall {
            _api.disconnectBridge(bridgeID)
        }

        // Success carries only UnitHolder, and an empty response counts as a failure, not as a
        // completed disconnect.
        return when (response) {
            is ApiSuccessResponse -> {
                response.body
                AuResult.Success(UnitHolder)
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
        val response = safeApiCall { _api.exchangeAccessToken(accessTokenParams) }
        // An empty response is a failure because the caller needs a token body.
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

        val response = safeApiCall {
            // Only SoftReset takes the soft path; every other LockResetType gets a hard reset.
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
                // Both reset calls run in one if/else, so the body has the common type of the two
                // results. It is checked before being returned as FactoryResetResponse, and any
                // other body becomes a failure.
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
        val response = safeApiCall {
            _api.getBridgeInfo(bridgeId)
        }

        return when (response) {
            is ApiSuccessResponse -> AuResult.Success(response.body.toBridge())
            is ApiEmptyResponse -> AuResult.Failure(AugustError.fromApiResponse(response,"Unexpectedly empty response"))
            is ApiErrorResponse -> {
                // The 462 and 463 codes get their own messages; every other error code falls back
                // to the generic one.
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


    @ApiMarker
    suspend fun generateCredentialForLock(lockId: String, userId: String, type: Credential.Type): AuResult<Credential> =

        when (val result2 = getOrGenerateCredentialForLock(lockId = lockId, userId = userId, type = type)) {
            is AuResult.Failure -> result2
            is AuResult.Success -> AuResult.Success(GeneratedCredential(pin = result2.value.pin, slot = result2.value.slot, type = type, userId = userId, lockId = lockId))
        }

    companion object

}
