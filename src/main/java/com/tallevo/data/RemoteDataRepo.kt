/*
 * Wraps a REST client as the Remote data source, mostly forwarding calls and moving blocking
 * network work onto the IO dispatcher. Every result is an AuResult. A few methods aggregate data.
 * houses() fetches the house list and then calls house() for each house concurrently. house()
 * re-fetches each of its locks through mapLocksToHouse and merges lock users into the house users.
 * locks() splits the account's locks into at most ten chunks and loads the chunks in parallel. The
 * two secure-connection methods block the calling thread with runBlocking, because their overrides
 * are not suspend functions.
 */
package com.tallevo.data

import analytics.pairs.UnitHolder
import com.tallevo.Log
import com.tallevo.ble.connection.TimeZoneOffsets
import com.tallevo.ble.connection.synchronizers.FirmwareUpdateInfoResponse
import com.tallevo.ble.connection.synchronizers.LockResetType
import com.tallevo.ble.supporting.OfflineKey
import com.tallevo.ble2.LockAction
import com.tallevo.error.AugustInternalOperationException
import com.tallevo.model.House
import com.tallevo.model.Keypad
import com.tallevo.model.Lock
import com.tallevo.model.User
import com.tallevo.model.data.AccessTokenResponse
import com.tallevo.model.data.AddLockToHouseParams
import com.tallevo.model.data.capabilities.DeviceCapabilitiesResponse
import com.tallevo.model.data.capabilities.KeypadCapabilities
import com.tallevo.model.data.capabilities.LockCapabilitiesResponse
import com.tallevo.model.data.lock.LockCapabilitiesModel
import com.tallevo.network.AugustRESTClient
import com.tallevo.network.AuResult
import com.tallevo.network.getOrThrow
import com.tallevo.network.model.AccessTokenParams
import com.tallevo.util.Data
import com.tallevo.wifiProvisioning.models.BridgeModel
import com.tallevo.wifiProvisioning.models.CreateBridgeResponse
import com.google.gson.JsonObject
import java.util.Collections
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.async
import kotlinx.coroutines.awaitAll
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.withContext

/**
 * RemoteDataRepo communicates with the API server.
 */
class RemoteDataRepo internal constructor(
    internal val client: AugustRESTClient
) : Remote {

    internal companion object {
        /**
         * Tag attached to every log entry written by this class.
         */
        internal val TAG: String = RemoteDataRepo::class.java.simpleName
    }

    /**
     * Get the capabilities of a device from the API service.
     */
    suspend fun getDeviceCapabilities(
        deviceType: String?,
        deviceID: String? = "null",
        serialNumber: String? = "null",
        udID: String? = "null"
    ): AuResult<DeviceCapabilitiesResponse> = withContext(Dispatchers.IO) {
        // Kotlin's toString on a null String? gives the text "null", so both omitted arguments
        // (whose defaults are already "null") and explicit nulls reach the server as the literal
        // string "null".
        val response = client.getDeviceCapabilities(
            deviceType.toString(),
            deviceID.toString(),
            serialNumber.toString(),
            udID.toString()
        )

        // A response counts as success only if the HTTP status is successful and the body is
        // non-null; either failure becomes the same generic Error, so the HTTP status is not
        // passed to the caller.
        if (response.isSuccessful && response.body() != null) {
            AuResult.Success(response.body()!!)
        } else {
            AuResult.Failure(Error("Unable to retrieve capabilities"))
        }
    }

    /**
     * Loads the locks of one chunk one after another, appending each to the shared list. When
     * appendCredentials is false it uses the raw client.getLock; when it is true or null it goes
     * through this.lock. Every lock must have a non-null id, otherwise !! throws. An exception
     * from getOrThrow stops the rest of the chunk and propagates to the caller.
     */
    internal suspend fun loadLocks(
        chunk: List<Lock>, locksList: MutableList<Lock>, appendCredentials: Boolean?) {
        for (lock in chunk) {
            when (appendCredentials) {
                false -> {
                    locksList.add(client.getLock(lock.id!!).getOrThrow())
                }
                else -> {
                    locksList.add(this.lock(lock.id!!).getOrThrow())
                }
            }
        }
    }

    /**
     * Merges the two user lists by id, with lock users overriding house users that share an id;
     * users without an id are dropped. For example, house users A(1) and B(2) plus lock users
     * A'(1) and C(3) give A', B and C. The result comes from HashMap values, so its order is
     * unspecified.
     */
    private fun mapLockUsersToHouse(locks: List<Lock>, houseUsers: List<User>?): List<User> {
        Log.d(TAG, "Creating user map from house users.")
        val userMap = HashMap<String, User>()
        houseUsers?.forEach { user ->
            user.id?.let {
                userMap[it] = user
            }
        }

        Log.d(TAG, "Replacing house users with lock users.")
        locks.forEach { l ->
            l.users?.forEach { u ->
                u.id?.let {
                    userMap[it] = u
                }
            }
        }

        Log.d(TAG, "Successfully mapped lock users to house users.")
        return userMap.values.toList()
    }

    private suspend fun mapLocksToHouse(baseLocks: List<Lock>): AuResult<List<Lock>> {
        return withContext(Dispatchers.IO) {
            // The fetches below run concurrently, so adds must go through a synchronized list.
            // Locks end up in completion order, not input order.
            val locksList = Collections.synchronizedList(mutableListOf<Lock>())

            // Locks with a null id, and locks whose fetch fails, are silently left out. The method
            // therefore always returns Success, possibly with fewer locks than it was given.
            baseLocks.pmap { baseLock ->
                baseLock.id?.let { lockId ->
                    val lockResult = lock(lockId)
                    if (lockResult is AuResult.Success) {
                        locksList.add(lockResult.value)
                    }
                }
            }

            AuResult.Success(locksList)
        }
    }

    /**
     * Runs [f] for every element concurrently and waits for all results.
     */
    private suspend fun <A, B> Iterable<A>.pmap(f: suspend (A) -> B): List<B> = coroutineScope {
        // coroutineScope waits for every async child. awaitAll keeps results in input order. If
        // any child throws, the remaining children are cancelled and the exception is rethrown.
        map { async { f(it) } }.awaitAll()
    }

    /**
     * Add a new lock to the current user's account.
     */
    internal suspend fun addLockToHouse(addLockToHouseParams: AddLockToHouseParams) = client.addLockToHouse(addLockToHouseParams)

    /**
     * Confirm that the Lock IDs match the ones that we are resolving
     *
     * @param serialNumber Serial Number of the device
     * @param lockIds IDs for the locks we need to resolve
     * @return Resolved Lock IDs returns the action
     */
    internal suspend fun advertisingLockIdsMatch(serialNumber: String, lockIds: List<String>) =
        client.advertisingLockIdsMatch(serialNumber, lockIds)

    /**
     * Initiate the secure connection to the lock.
     */
    override fun beginSecureConnection(
        lockID: String,
        mRand1: Int,
        mRand2: Int,
        intent: String?
    ): ByteArray =
        runBlocking(Dispatchers.IO) {
            // runBlocking holds the calling thread until the server answers. The packet arrives as
            // a hex string and is converted to raw bytes for sending to the lock.
            val connection = client.beginSecureConnectionAndWait(lockID, mRand1, mRand2, intent)

            return@runBlocking Data.hexToBytes(connection.packet)
        }

    /**
     * Same client call as getKeypadCapabilities, taking the id from the keypad object.
     */
    override suspend fun capabilities(keypad: Keypad): AuResult<KeypadCapabilities> {
        return client.getKeypadCapabilities(
            keypadId = keypad.id
        )
    }

    /**
     * Check for any firmware updates that are available for the chipsets of a specific lock.
     */
    suspend fun checkForFirmwareUpdates(
        lockID: String,
        chipsetAndVersion: Map<String, String>
    ): AuResult<FirmwareUpdateInfoResponse> = client.getFirmwareUpdates(lockID, chipsetAndVersion.toMutableMap())

    /**
     * Create Bridge.
     */
    suspend fun createBridge(
        mfgBridgeId: String,
        lockID: String,
        bridgeModel: BridgeModel,
        requestingClient: String
    ): AuResult<CreateBridgeResponse> =
        client.createBridge(mfgBridgeId, lockID, bridgeModel, requestingClient)

    /**
     * Fetches the user the client is authenticated as, on the IO dispatcher.
     */
    override suspend fun currentUser(): AuResult<User> {
        Log.d(TAG, "Getting current user.")
        return withContext(Dispatchers.IO) { client.getCurrentUser() }
    }

    /**
     * Disconnect the specified bridge.
     */
    suspend fun disconnectBridge(bridgeId: String): AuResult<UnitHolder> =
        client.disconnectBridge(bridgeId)

    /**
     * Get an access token for a serial number and auth key.
     */
    internal suspend fun exchangeAccessToken(
        serialNumber: String,
        authKey: String
    ): AuResult<AccessTokenResponse> =
        client.exchangeAccessToken(AccessTokenParams(serialNumber, authKey))

    /**
     * Request a factory reset for a lock.
     */
    internal suspend fun factoryResetLock(
        lockID: String,
        resetType: LockResetType
    ): AuResult<Boolean> =
        when (val result = client.factoryReset(lockID, resetType)) {
            is AuResult.Success -> AuResult.Success(result.value.message?.contains("success") == true)
            else -> AuResult.Failure(Error("Error sending factory reset"))
        }

    /**
     * Finalize the secure connection with the specified lock.
     */
    override fun finalizeSecureConnectionAndWait(
        lockID: String,
        bluetoothResponse: ByteArray
    ): IntArray {
        // Runs on the calling thread with no dispatcher. The three values are returned in the
        // fixed order lRand1, lRand2, slot, which callers read by index.
        return runBlocking {
            return@runBlocking client.finalizeSecureConnectionAndWait(lockID, bluetoothResponse)
                .run { intArrayOf(lRand1.toInt(), lRand2.toInt(), slot.toInt()) }
        }
    }

    /**
     * Get the information for a bridge from the API server.
     */
    suspend fun getBridgeInfo(bridgeId: String) = client.getBridgeInfo(bridgeId)

    /**
     * Get the calibration assets from the API.
     */
    suspend fun getCalibrationAssets(lockID: String) = client.getCalibrationAssets(lockID)

    /**
     * Plain forwarding to the client; keypadsForLock uses the same endpoint but reduces the result
     * to a list.
     */
    suspend fun getKeypad(keypadId: String) = client.getKeypad(keypadId)

    suspend fun getKeypadCapabilities(keypadId: String) = client.getKeypadCapabilities(keypadId)

    /**
     * Get the battery info for a specific lock.
     */
    @Throws(Exception::class)
    suspend fun getLockBatteryInfo(lockId: String) = client.getLockBatteryInfoResponse(lockId)

    /**
     * Get the lock capabilities with Serial Number.
     */
    suspend fun getLockCapabilitiesForSerialNumber(lockSerialNumber: String):
        AuResult<LockCapabilitiesResponse> =
        when (val response = this.getDeviceCapabilities(
            deviceType = "lock",
            serialNumber = lockSerialNumber
        )) {
            is AuResult.Success ->
                response.value.lock?.let { value ->
                    AuResult.Success(value)
                } ?: AuResult.Failure(Error("EmptyResponse for Device Capabilities"))
            is AuResult.Failure ->
                AuResult.Failure(response.error)
        }

    /**
     * Get the lock capabilities for a lock ID.
     */
    suspend fun getLockCapabilitiesFromLockId(lockID: String): AuResult<LockCapabilitiesModel> {
        // Chains three steps, each of which can fail: fetch the lock, read its serial number, then
        // fetch the capabilities for that serial. Each failure is wrapped in an
        // AugustInternalOperationException that carries the original error as its cause.
        val oLock = when (val lockResponse = lock(lockID)) {
            is AuResult.Success -> lockResponse.value
            is AuResult.Failure -> return AuResult.Failure(
                AugustInternalOperationException(
                    AugustInternalOperationException.InternalOperationErrorCode.API_FAILURE,
                     "${lockResponse.error}",
                    lockResponse.error
                )
            )
        }

        // A lock without a serial number cannot be looked up, so this fails with
        // SETTING_VALUE_IS_NULL before any capabilities request is made.
        val serialNumber =  oLock.serial ?: return AuResult.Failure(
            AugustInternalOperationException(
                AugustInternalOperationException.InternalOperationErrorCode.SETTING_VALUE_IS_NULL,
                "Lock Serial number is nullfor Lock ${oLock.id}",
            )
        )

        // On success the fetched lock and its capabilities are combined into one model.
        return when (val capabilitiesResponse = this@RemoteDataRepo.getLockCapabilitiesForSerialNumber(serialNumber)) {
            is AuResult.Success -> AuResult.Success(LockCapabilitiesModel(oLock, capabilitiesResponse.value))
            is AuResult.Failure -> AuResult.Failure(
                AugustInternalOperationException(
                    AugustInternalOperationException.InternalOperationErrorCode.API_FAILURE,
                    "${capabilitiesResponse.error}for Lock ${oLock.id}",
                    capabilitiesResponse.error
                )
            )
        }
    }

    /**
     * Get the firmware binary file from the API server.
     */
    suspend fun getLockFirmwareBinary(lockId: String, chipset: String, updateVersion: String) =
        client.getLockFirmwareBinary(lockId, chipset, updateVersion)

    /**
     * Forwards the device identifier unchanged.
     */
    suspend fun getSetupResources(deviceIdentifier: String) =
        client.getSetupResources(deviceIdentifier)

    override suspend fun house(id: String): AuResult<House> {
        Log.d(TAG, "Getting house with ID: $id from server.")
        return withContext(Dispatchers.IO) {
            when (val result = client.getHouse(id)) {
                is AuResult.Success -> {
                    val house = result.value
                    Log.d(TAG, "Successfully retrieved $house from server. Gathering more information from server for each lock.")
                    // Replaces the house's summary locks with fully fetched ones. Because
                    // mapLocksToHouse drops locks it fails to fetch, house.locks can shrink; the
                    // Failure branch below is empty because that method always returns Success.
                    house.locks?.let { locks ->
                        when (val getLocksResult = mapLocksToHouse(locks)) {
                            is AuResult.Success ->  {
                                Log.d(TAG, "Successfully gathered more information for each lock for $house.")
                                house.locks = getLocksResult.value
                            }
                            is AuResult.Failure -> {
                            }
                        }

                    }

                    // Runs after the lock replacement, so users taken from the detailed locks
                    // override matching house users.
                    house.locks?.let {
                        Log.d(TAG, "Mapping lock user information to house users.")
                        val replacedUsers = mapLockUsersToHouse(it, house.users)
                        house.users = replacedUsers
                    }

                    AuResult.Success(house)
                }
                is AuResult.Failure -> {
                    Log.e(TAG, "Failed to retrieve house with ID: $id from the server.")
                    // The client's failure is passed through unchanged.
                    result
                }
            }
        }
    }

    override suspend fun houses(): AuResult<List<House>> {
        Log.d(TAG, "Getting houses for current user.")
        return withContext(Dispatchers.IO) {
            val baseHousesResult = client.getHouses()

            if (baseHousesResult is AuResult.Success) {
                Log.d(TAG, "Successfully retrieved ${baseHousesResult.value.size} houses from server. " +
                        "Gathering more information from server for each house.")
            } else {
                Log.e(TAG, "Failed to retrieve houses from server.")
                // The client's failure is returned as is, and no per-house requests are made.
                return@withContext baseHousesResult
            }

            val housesList = Collections.synchronizedList(mutableListOf<House>())

            // Each house() call makes its own request and then fetches each of its locks
            // concurrently. For example, 3 houses with 4 locks each lead to 3 house requests plus
            // 12 lock() calls. Houses with a null id or a failed fetch are omitted from the
            // result.
            baseHousesResult.value.pmap { baseHouse ->
                baseHouse.id?.let { houseId ->
                    val houseResult = house(houseId)
                    if (houseResult is AuResult.Success) {
                        housesList.add(houseResult.value)
                    }
                }
            }

            AuResult.Success(housesList)
        }
    }

    /**
     * Only the single connected keypad is considered, so the list holds zero or one keypads. A
     * missing keypad and a failed request both give an empty list, and only the log tells them
     * apart.
     */
    override suspend fun keypadsForLock(lock: Lock): List<Keypad> {
        val keypadID = lock.connectedKeypad?.id

        return if (keypadID != null) {
            when (val result = client.getKeypad(keypadID)) {
                is AuResult.Success -> {
                    Log.i(TAG, "keypad found for lock '${lock.id}'")
                    listOf(result.value)
                }
                is AuResult.Failure -> {
                    Log.w(TAG, "Failed to get keypad for lock '${lock.id}'", result.error)
                    listOf()
                }
            }
        } else {
            Log.w(TAG, "No keypad available for lock '${lock.id}'")
            listOf()
        }
    }

    /**
     * All single-lock reads in this class go through here, which runs fetchLock on the IO
     * dispatcher.
     */
    override suspend fun lock(id: String): AuResult<Lock> = withContext(Dispatchers.IO) {
        fetchLock(id)
    }

    override suspend fun locks(appendCredentials: Boolean): AuResult<List<Lock>> =
        withContext(Dispatchers.IO) {
            try {
                Log.d(TAG, "Retrieving locks from server for current user.")
                val baseLocks = client.getLocks().getOrThrow()
                // Chunks are loaded concurrently, so the shared list must be synchronized.
                val locksList = Collections.synchronizedList(mutableListOf<Lock>())
                // For 10 or more locks the chunk size is the ceiling of n/10, which caps the chunk
                // count at ten: 25 locks give size 3 and nine chunks, and 100 locks give size 10
                // and ten chunks. Below 10 locks the size is 1, so each lock gets its own
                // coroutine.
                val listSize = if (baseLocks.size >= 10) {
                    (baseLocks.size + 9) / 10
                } else {
                    1
                }
                val subList = baseLocks.chunked(listSize)
                subList.map {
                    // Each chunk is loaded sequentially inside its own coroutine; parallelism
                    // comes only from running the chunks side by side.
                    async(Dispatchers.Default) {
                        loadLocks(it, locksList, appendCredentials)
                    }
                }.awaitAll()

                // Locks appear in the order the chunks finished, not in server order.
                AuResult.Success(locksList)
            } catch (e: Exception) {
                Log.e(TAG, "Failed to retrieve locks", e)
                AuResult.Failure(e)
            }
        }

    /**
     * Switches to the IO dispatcher and calls the overload that takes the action first.
     */
    override suspend fun logLockOperation(lock: Lock, lockAction: LockAction):
            AuResult<Boolean> = withContext(Dispatchers.IO) {
        logLockOperation(lockAction, lock)
    }

    @Throws(Exception::class)
    suspend fun postBatteryInfo(lockId: String, voltage: Int) =
        client.postBatteryInfo(lockId, voltage)

    /**
     * Sends the raw JSON payload unchanged, on the IO dispatcher.
     */
    internal suspend fun postLockEventData(id: String, payload: JsonObject) = withContext(Dispatchers.IO) {
        client.postLockEventData(id, payload)
    }

    /**
     * Post to the API that we need to update the offline key on this lock.
     */
    internal suspend fun putDidUpdateOfflineKeyAndWait(
        lockID: String,
        action: String,
        key: OfflineKey
    ): AuResult<Boolean> = withContext(Dispatchers.IO) {
        // The result of the client call is returned as is.
        client.putDidUpdateOfflineKeyAndWait(lockID, action, key)
    }

    /**
     * Looks up capabilities by the host lock's product id and product type, rather than by serial
     * number.
     */
    override suspend fun updateCapabilitiesWithHostLockInfo(lock: Lock):
        AuResult<LockCapabilitiesResponse> {

        // Fails with SETTING_VALUE_IS_NULL before any network call when the lock has no id.
        val lockId = lock.id
            ?: return AuResult.Failure(AugustInternalOperationException (
            code = AugustInternalOperationException.InternalOperationErrorCode.SETTING_VALUE_IS_NULL,
            msg = "Lock Id is null",
        ))

        // Re-fetches the lock so that hostLockInfo comes from the server rather than from the
        // passed object. A missing hostLockInfo is reported as API_FAILURE.
        val hostLockInfo = when (val lockResult = this.lock(lockId)) {
            is AuResult.Success -> lockResult.value.hostLockInfo ?: return AuResult.Failure(
                AugustInternalOperationException(
                    AugustInternalOperationException.InternalOperationErrorCode.API_FAILURE,
                    "Unable to retrieve capabilities lock hostLockInfo is false",
                )
            )
            is AuResult.Failure -> return AuResult.Failure(
                AugustInternalOperationException (
                    AugustInternalOperationException.InternalOperationErrorCode.API_FAILURE,
                    "Unable to retrieve Lock due to ${lockResult.error}",
                    lockResult.error
                )
            )
        }

        // hostHardwareId and serialNumber are sent as the literal string "null"; only the product
        // id and type identify the host.
        val response = client.getDeviceCapabilitiesForUnity(
            "lock",
            lockId,
            hostHardwareId = "null",
            serialNumber = "null",
            productId = hostLockInfo.productId.toString(),
            productType = hostLockInfo.productTypeId.toString()
        )

        if (response.isSuccessful && response.body() != null) {
            // Only the lock section of the body is used. If that section is null, the call fails
            // even though the HTTP request succeeded.
            val lockCapabilitiesResponse = response.body()!!.lock
            return if (lockCapabilitiesResponse != null) {
                AuResult.Success(lockCapabilitiesResponse)
            } else {
                AuResult.Failure(AugustInternalOperationException(
                    AugustInternalOperationException.InternalOperationErrorCode.API_FAILURE,
                    "lockCapabilitiesResponse is null for Lock ${lock.id}",
                    Throwable("LockCapabilitiesResponse is null for Lock ${lock.id}")
                ))
            }
        } else {
            return AuResult.Failure(AugustInternalOperationException(
                AugustInternalOperationException.InternalOperationErrorCode.API_FAILURE,
                "Unable to retrieve capabilities due to ${response.errorBody()}",
            ))
        }
    }

    /**
     * Runs updateLockOnServer on the IO dispatcher and returns its result unchanged.
     */
    override suspend fun updateLock(id: String, body: JsonObject): AuResult<Lock> {
        return withContext(Dispatchers.IO) {
            updateLockOnServer(id, body)
        }
    }

    /**
     * Uses the same success rule as getDeviceCapabilities: a successful status and a non-null
     * body, otherwise a generic Error.
     */
    suspend fun updateTimeZone(lockID: String, timeZoneID: String): AuResult<TimeZoneOffsets>  =
        withContext(Dispatchers.IO) {
            val response = client.updateTimeZone(lockID, timeZoneID)
            if (response.isSuccessful && response.body() != null) {
                AuResult.Success(response.body()!!)
            } else {
                AuResult.Failure(Error("Unable to update timezone"))
            }
        }

    /**
     * Fetches a user by id on the IO dispatcher; the client's result is returned unchanged.
     */
    override suspend fun user(id: String): AuResult<User> {
        Log.d(TAG, "Getting user with ID: $id.")
        return withContext(Dispatchers.IO) { client.getUser(id) }
    }
}
