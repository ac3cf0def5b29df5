/*
 * Serves access-code pages for a device by delegating each repository call to the add-lock cloud
 * module. Each method runs its cloud request inside wrappedRestResponse to get a Result, then maps
 * the successful payload into the app's access-code types. A failed Result is passed on without
 * going through the mapping.
 */
package restful.services.accesscodepagesupervisor

import logging.Logger2
import restful.common.CloudModule
import restful.modules.addlock.RestfulAddLockCloudModule
import restful.modules.addlock.request.SyncBleAccessCodeListRequest
import app.accesscode2.AccessCodeRepository
import app.accesscode2.AccessCodeResponse
import app.accesscode2.RemoteClientAccessCode
import app.accesscode2.SupervisedAccessCodePageBundle

/**
 * A repository which handles the access code page
 * generations for a specific device through the cloud
 */
class RestfulMFAccessCodePageSupervisor(
    private val addLockCloudModule: RestfulAddLockCloudModule
) : AccessCodeRepository,
    CloudModule {
    override suspend fun confirmSavingResult(
        accessCodePageBundle: SupervisedAccessCodePageBundle,
        deviceId: String
    ): Result<Unit> =
        wrappedRestResponse {
            // The request carries only the bundle's confirmation code, and the device is named
            // separately by deviceId.
            val req = SyncBleAccessCodeListRequest(accessCodePageBundle.getConfirmationCode())
            addLockCloudModule.syncBleAccessCodeList(deviceId, req)
        }.map {
            Logger2.forest.info("Sync ble access code list success")
            Unit
        }

    /**
     * Asks the cloud to add a BLE access code and returns the resulting page in the same shape
     * that getAccessCodePage produces.
     */
    override suspend fun generateAccessCodePage(deviceId: String): Result<AccessCodeResponse> =
        wrappedRestResponse {
            addLockCloudModule.addBLEAccessCode(deviceId)
        }.map { response ->
            AccessCodeResponse(
                response.pendingList, response.pendingDeletePages, response.code, response
                    .currentAccessCode
            )
        }

    override suspend fun getAccessCodePage(deviceId: String): Result<AccessCodeResponse> =
        wrappedRestResponse {
            addLockCloudModule.getBLEAccessCodeList(deviceId)
        }.map { response ->
            AccessCodeResponse(
                pendingAccessCodeList = response.pendingList,
                pendingDeletePages = response.pendingDeletePages,
                requestCode = response.code,
                currentAccessCode = response.currentAccessCode
            )
        }

    override suspend fun getBleAccessCodeListByClientId(clientId: String): Result<List<RemoteClientAccessCode>> =
        wrappedRestResponse {
            addLockCloudModule.getBleAccessCodeListByClientId()
        }.map {
            Logger2.forest.info("Get ble access code list by client id success")
            // Only deviceId and accessCode are kept from each entry, and an empty list maps to an
            // empty list.
            it.map { accessCode -> RemoteClientAccessCode(accessCode.deviceId, accessCode.accessCode) }
        }
}
