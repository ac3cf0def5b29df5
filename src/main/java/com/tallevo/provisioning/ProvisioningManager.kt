/*
 * Provisions locks in two flows and scans for nearby ones. provisionDevice checks the serial
 * number's setup flow on the server, scans for the device over the injected scanner, then adds the
 * found lock ids to a house. finalizeModuleRegistration works on an open lock connection: it reads
 * host lock info from the lock, writes it to the server, then refreshes capabilities, stopping at
 * the first failure. Repository calls return AuResult, and the public provisioning methods map
 * them to ProvisioningManagerResult with a ProvisionScannerErrorCode.
 */
package com.tallevo.provisioning

import com.tallevo.August
import com.tallevo.Log
import com.tallevo.ble.connection.Connection
import com.tallevo.ble.connection.decorators.models.SetupResourcesResponse
import com.tallevo.ble.connection.supporting.Command
import com.tallevo.ble2.proto.UnityHostLockInfo
import com.tallevo.data.RemoteDataRepo
import com.tallevo.error.AugustInternalOperationException
import com.tallevo.model.Lock
import com.tallevo.model.data.AddLockToHouseParams
import com.tallevo.model.data.LockInfoResponse
import com.tallevo.model.data.capabilities.LockCapabilitiesResponse
import com.tallevo.model.data.lock.LockCapabilitiesModel
import com.tallevo.network.AuResult
import com.tallevo.util.CapabilitiesInput
import com.tallevo.util.LockCapabilitiesUtil
import com.google.gson.JsonObject
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.withContext

/**
 * The scanner handles device discovery and remoteDataRepo handles server calls;
 * coroutineDispatcher is used only by finalizeModuleRegistration, so the other public methods run
 * on the caller's context.
 */
class ProvisioningManager(
    private val lockProvisioningScanner: LockProvisioningScanner,
    private val remoteDataRepo: RemoteDataRepo,
    private val coroutineDispatcher: CoroutineDispatcher
) {
    companion object {
        const val LOCK_IDENTIFIER = "lock"
        /**
         * Log tag for every log call in this class.
         */
        val TAG = "ProvisioningManager"
    }

    /**
     * Goes through August.remoteRepo, not the injected remoteDataRepo. On failure the server's
     * error is replaced with a generic Error, so callers see only the message, not the cause.
     */
    private suspend fun addLockToHouse(houseID: String, serialNumber: String, lockIds: List<String>, nickName: String): AuResult<LockInfoResponse> {
        val addLockToHouseParams = AddLockToHouseParams(houseID, serialNumber, lockIds, nickName)
        val houseIdResponse = August.remoteRepo.addLockToHouse(addLockToHouseParams)

        return when (houseIdResponse) {
            is AuResult.Failure -> AuResult.Failure(Error("add lock to house error"))
            is AuResult.Success -> AuResult.Success(houseIdResponse.value)
        }
    }

     /**
      * Any failure from addLockToHouse becomes SERVER_ERROR; success carries the LockInfoResponse
      * returned by the server.
      */
     private suspend fun addLockToHouseResult(houseID: String, serialNumber: String, lockIds: List<String>, nickName: String): ProvisioningManagerResult {

        val result = addLockToHouse(houseID, serialNumber, lockIds, nickName)

        return when (result) {
            is AuResult.Failure -> ProvisioningManagerResult.Failure(ProvisionScannerErrorCode.SERVER_ERROR)
            is AuResult.Success -> ProvisioningManagerResult.Success(result.value)
        }
    }

    /**
     * Logs the outcome and returns the repository result unchanged, on both the failure and
     * success paths.
     */
    private suspend fun getLockCapabilities(lockId: String): AuResult<LockCapabilitiesModel>{
    val result = remoteDataRepo.getLockCapabilitiesFromLockId(lockId)

    return when (result) {
        is AuResult.Failure -> {
            Log.e(TAG,"Get LockCapabilities Failed for Lock ID $lockId : ",result.error)
            return result

        }
        is AuResult.Success -> {
            Log.d(TAG,"Get LockCapabilities for Lock ID Success ${result.value}")
            return result

        }
    }
}
    /**
     * Asks the lock over the connection for its host lock info and unwraps the nested
     * unityHostInfo object from the response.
     */
    private suspend fun sendUnityInfoCommand(lockConnection: Connection): AuResult<UnityHostLockInfo>{
        val result = lockConnection.send(Command.SendGetUnityHostLockInfo)
        return  when (result){
            is AuResult.Failure -> {
                Log.e(TAG,"Send Unity Info Command Failed: ",result.error)
               return result
            }
            is AuResult.Success -> {
                Log.d(TAG,"Send Unity Info Command Success ${result.value}")
                // A payload missing "payload" or "unityHostInfo" returns a Failure, because Gson
                // returns null for an absent key.
                val response = result.value as JsonObject
                // A key that is present but is not a JSON object, such as a JSON null or a string,
                // is also turned into a Failure by takeIf. The cast above throws if the success
                // value is not a JsonObject.
                val payloadJson = response["payload"]?.takeIf { it.isJsonObject }?.asJsonObject
                    ?: return AuResult.Failure(Error("Unity host info payload is missing"))
                val hostLockInfo = payloadJson["unityHostInfo"]?.takeIf { it.isJsonObject }?.asJsonObject
                    ?: return AuResult.Failure(Error("Unity host info is missing"))
                AuResult.Success(UnityHostLockInfo(hostLockInfo))

            }
        }
    }
    /**
     * The first when rebuilds the scanner result with the same fields. For example, a Success with
     * ids ["a","b"] passes exactly those ids to addLockToHouseResult, and a scanner Failure
     * forwards its errorCode unchanged.
     */
    private suspend fun startProvisioningScanner(serialNumber: String, nickName: String, houseID: String): ProvisioningManagerResult {
        val scanResult = when (val scannerResult = lockProvisioningScanner.scanForDevice(serialNumber)) {
            is ProvisioningScannerResult.Success -> {
                ProvisioningScannerResult.Success(scannerResult.availableLockIds)
            }
            is ProvisioningScannerResult.Failure -> ProvisioningScannerResult.Failure(scannerResult.errorCode)
        }
        return when (scanResult) {
            is ProvisioningScannerResult.Success -> {
                addLockToHouseResult(houseID, serialNumber, scanResult.availableLockIds, nickName )
            }
            is ProvisioningScannerResult.Failure -> {
                ProvisioningManagerResult.Failure(scanResult.errorCode)
            }
        }
    }

    /**
     * Builds the update body {"hostLockInfo":{"productID":...,"productTypeID":...}} from the
     * values read from the lock, then sends it as a lock update.
     */
    private suspend fun updateHostLockInfoToLock(lock: Lock,unityInfoResponse: UnityHostLockInfo): AuResult<Lock>{
        val payload = JsonObject().apply {
            addProperty("productID",unityInfoResponse.productID)
            addProperty("productTypeID",unityInfoResponse.productTypeID)
        }
        val jsonUpdateParam =JsonObject().apply {
            add("hostLockInfo",payload)
        }

        // A lock without an id returns a Failure before any server request is made.
        val lockID= lock.id ?:return AuResult.Failure(Error("Lock id is null"))
        val lockResult = remoteDataRepo.updateLock(lockID,jsonUpdateParam)
        return when(lockResult){
            is AuResult.Failure -> {
                // Both outcomes are logged at debug level, and the repository result is returned
                // as is.
                Log.d(TAG,"updateHostLockInfoToLock  Failed: ",lockResult.error)
                lockResult
            }
            is AuResult.Success ->{
                Log.d(TAG,"updateHostLockInfoToLock is Success ${lockResult.value}")
                lockResult
            }
        }
     }

    /**
     * The server derives the capabilities from the lock passed in, so this must run after
     * updateHostLockInfoToLock has stored the host info.
     */
    private suspend fun updateLockCapabilities(lock: Lock) : AuResult<LockCapabilitiesResponse>{
        return when(val capabilitiesResult = remoteDataRepo.updateCapabilitiesWithHostLockInfo(lock = lock)){
            is AuResult.Failure -> {
                Log.e(TAG,"updateLockCapabilities Failed: ",capabilitiesResult.error)
                capabilitiesResult
            }
            is AuResult.Success -> {
                Log.d(TAG,"updateLockCapabilities Success ${capabilitiesResult.value}")
               capabilitiesResult
            }
        }

    }


    /**
     * Switches to coroutineDispatcher. Each step runs only if the one before it succeeded: lock id
     * present, capabilities say the lock is not standalone, lock info read, host info saved,
     * capabilities refreshed.
     */
    suspend fun finalizeModuleRegistration(lockConnection: Connection): AuResult<LockCapabilitiesResponse> {

        return withContext(coroutineDispatcher) {
            val lockID = lockConnection.lock.id ?: return@withContext AuResult.Failure(
                AugustInternalOperationException(
                    AugustInternalOperationException.InternalOperationErrorCode.SETTING_VALUE_IS_NULL,
                    "Lock Id is null Cannot Perform Unity Module Registration"
                )
            )

            // Capabilities are looked up by lock id only, with serialNumber null. A null result
            // and a null standalone flag both return SETTING_VALUE_IS_NULL.
            val isStandAloneLock = LockCapabilitiesUtil.getLockCapabilities( CapabilitiesInput(serialNumber = null, lockId = lockID)) as LockCapabilitiesResponse?
            val isStandalone = isStandAloneLock?.standalone  ?: return@withContext AuResult.Failure(
                AugustInternalOperationException(
                    AugustInternalOperationException.InternalOperationErrorCode.SETTING_VALUE_IS_NULL,
                    "isStandalone Property is null in Lock Capabilities Cannot Register Unity Module for Lock $lockID"
                )
            )

            // A standalone lock is reported as a Failure with NO_UPDATE_NEEDED, so callers must
            // check the code to tell this apart from a real error.
            if (isStandalone){
                return@withContext AuResult.Failure(
                    AugustInternalOperationException(
                        AugustInternalOperationException.InternalOperationErrorCode.NO_UPDATE_NEEDED,
                        "No Need to Register the Module it a Standalone Lock for lockID $lockID"
                    )
                )
            }

            sendUnityInfoCommand(lockConnection).let { unityInfoResult ->
                when (unityInfoResult){
                    is AuResult.Failure -> {
                        // A failure to read or parse the host info from the lock is returned
                        // before any server write.
                        return@withContext unityInfoResult
                    }
                    is AuResult.Success -> {
                        // Capabilities are refreshed only after the host lock info update succeeds
                        val hostInfoResult = updateHostLockInfoToLock(lockConnection.lock,unityInfoResult.value)
                        if (hostInfoResult is AuResult.Failure) {
                            return@withContext hostInfoResult
                        }
                        // A failed host lock info update is returned above; otherwise this
                        // capabilities result is returned to the caller.
                        updateLockCapabilities(lockConnection.lock)
                    }
                }

            }
        }
    }


    /**
     * Returns a Failure for an empty serial number before any network call. A blank serial such as
     * "  " is not empty and still goes on to the server.
     */
    suspend fun provisionDevice(withSerialNumber: String, deviceName: String, houseId: String): ProvisioningManagerResult {
        if (withSerialNumber.isEmpty()) {
            return ProvisioningManagerResult.Failure(ProvisionScannerErrorCode.ILLEGAL_PARAMETERS)
        }

        // The setup flow from the server decides the path. A fetch error is logged and becomes
        // SERVER_ERROR.
        val setupFlow = when (val serversResult = remoteDataRepo.getSetupResources(withSerialNumber)) {
            is AuResult.Failure -> {
                Log.e(TAG,"Error Fetching Setup Resources for Lock with Serial Number $withSerialNumber due to ${serversResult.error}")
                return ProvisioningManagerResult.Failure(ProvisionScannerErrorCode.SERVER_ERROR)
            }
            is AuResult.Success -> {
                serversResult.value.setupFlow
            }
        }
        // Only DEVICE_AVAILABLE_TO_PROVISION goes on to scanning and house registration. The two
        // ownership flows and any other value become distinct failure codes.
        return  when (setupFlow){
                SetupResourcesResponse.SetupFlow.DEVICE_AVAILABLE_TO_PROVISION -> {
                    Log.d(TAG,"Device with Serial Number $withSerialNumber is Available to Provision")
                    startProvisioningScanner(withSerialNumber, deviceName, houseId)
                }
                SetupResourcesResponse.SetupFlow.DEVICE_OWNED_BY_CURRENT_USER -> {
                    return ProvisioningManagerResult.Failure(ProvisionScannerErrorCode.DEVICE_PROVISIONED_TO_USER)
                }
                SetupResourcesResponse.SetupFlow.DEVICE_OWNED_BY_SOMEONE_ELSE -> {
                    return ProvisioningManagerResult.Failure(ProvisionScannerErrorCode.DEVICE_PROVISIONED_TO_OTHER_USER)
                }
                else -> {
                    // Covers every setup flow not handled above, including ones added to the enum
                    // later.
                    return ProvisioningManagerResult.Failure(ProvisionScannerErrorCode.ILLEGAL_SETUP_FLOW_TYPE)
                }
            }
    }

    /**
     * Returns the scanner's lock-to-RSSI map as SuccessWithRssiMap. A scan failure is logged and
     * its errorCode is forwarded unchanged.
     */
    suspend fun scanNearbyDevices(): ProvisioningManagerResult {
        return  when (val result = lockProvisioningScanner.scanForDeviceRssiMap()) {
            is ProvisioningScannerWithRssiResult.Success -> {
                ProvisioningManagerResult.SuccessWithRssiMap(result.lockRssiMap)
            }

            is ProvisioningScannerWithRssiResult.Failure -> {
                Log.e(TAG,"Error Scanning Locks Due to ${result.errorCode}")
             return ProvisioningManagerResult.Failure(result.errorCode)
            }
        }
    }
}
