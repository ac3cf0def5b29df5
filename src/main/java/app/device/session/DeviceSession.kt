/*
 * DeviceSession adapts a set of optional controllers to the Lock2, UniteDevice and ChannelBound
 * interfaces. Most operations forward to one injected controller. When that controller is null,
 * they instead return the value of ResultCalls.callAsResult with GeneralError.FACTORY and a
 * message. The access-code operations chain several collaborators: the supervisor fetches a page
 * bundle, the mapper converts it, the user session store records its unique id, the access code
 * controller writes and deletes pages on the lock, and the supervisor then confirms. Any failure
 * in that chain clears the stored access code, and the final result passes through ErrorMapper.
 * Reads from the lock itself go through channelRef's lockSession, which setChannel fills in.
 */
package app.device.session

import app.aura.ResultCalls
import app.accesscode2.AccessCodeRepository
import app.accesscode2.AccessCodeResponse
import app.accesscode2.SupervisedAccessCodePageBundle
import app.ble.lock.LockSession
import app.ble.lock.RawBleFrame
import eventlog.EventLogReadable as BleChannelFetcher
import app.error2.ErrorMapper
import app.notification.AdvertisingData
import app.jalnoto.Lock2
import app.jalnoto.UniteDevice
import accesscode.BleNfcAccessCodeMapper
import analytics.pairs.UnitHolder
import groups.DeviceGroup as AccessCodeSource
import com.assaabloy.smartdevicekit.shared.entities.shares.DeviceType
import crypto.keys.KeyMaterial
import crypto.keys.ReadinessCheck
import app.ble.BleChannelOwner as ChannelBound
import app.ble.BleChannel as SessionChannel
import dispatch.ServiceDispatcher
import storage.CacheCleaner
import storage.CacheEvictor
import storage.CacheFlusher
import storage.CacheStore
import storage.CacheSyncer
import storage.CacheWriter
import kotlinx.coroutines.flow.flow
import kotlinx.coroutines.flow.flowOf
import logging.Logger2
import holder.ChannelHolder
import u3.GeneralError
import security.SecurityStore
import devicesession.DeviceAccessSession as Requester
import devicesession.DeviceStateSession as ResponseStreamer
import system.Initializer
import system.SystemStateController
import initialization.InitController
import device.DeviceAccessApi as LatchController
import latch.TimerController
import storage.CacheStorage
import storage.DataStore
import storage.KeyStore
import storage.SettingsStore

/**
 * Every constructor dependency except id and type is nullable, so a session can be built with any
 * subset of controllers. The id property is the device id that syncAccessCode and
 * requestAccessCode pass to the supervisor and the user session store.
 */
class DeviceSession(
    override val id: String,
    override val type: DeviceType,
    private val channelRef: ChannelHolder?,
    private val dataSymmetricController: CacheWriter?,
    private val certController: CacheSyncer?,
    private val authenController: CacheFlusher?,
    private val welviRenController: CacheEvictor?,
    private val connectionController: ServiceDispatcher?,
    private val initializer: Initializer?,
    private val initController: InitController?,
    private val systemStateController: SystemStateController?,
    private val secureChannelController: CacheCleaner?,
    private val accessCodeController: CacheStore?,
    private val latchController: LatchController?,
    private val lockStatusProvider: ReadinessCheck?,
    private val readEventLogController: BleChannelFetcher?,
    private val accessCodeSupervisor: AccessCodeRepository?,
    private val userSession: SecurityStore?,
    private val dataStore: DataStore?,
    private val peripheralController: ResponseStreamer?,
    private val ledgerController: Requester?,
    private val cache: CacheStorage?,
    private val timerController: TimerController?,
    private val settingsStore: SettingsStore?,
    private val keyStore: KeyStore?,
) : Lock2, UniteDevice, ChannelBound {
        
    /**
     * Forwards to the CacheWriter's initialize. When the controller is missing, it returns the
     * ResultCalls value instead of throwing, the same shape every controller-backed method here
     * follows.
     */
    suspend fun initDataSymmetric(deviceId: String): Result<Any> {
        return if (dataSymmetricController != null) {
            dataSymmetricController.initialize(deviceId)
        } else {
            ResultCalls.callAsResult(GeneralError.FACTORY, "Have no dataSymmetric controller")
        }
    }
    
    /**
     * This is a six-stage Result pipeline: generate a page, validate the response, map it to a
     * bundle, store the unique id and mark the device synced, write the pages, then confirm. Each
     * stage runs only when the previous one succeeded.
     */
    suspend fun requestNewAccessCode(deviceId: String): Result<Any> {
        if (accessCodeSupervisor == null) {
            return ResultCalls.callAsResult(GeneralError.FACTORY, "Have no access code supervisor")
        }
        
        // A failure from generateAccessCodePage passes through the onFailure branch unchanged and
        // skips every later stage.
        val result = accessCodeSupervisor.generateAccessCodePage(deviceId)
            .fold(
                onSuccess = { response: AccessCodeResponse ->
                    when {
                        // The current code is checked before the pending list, so a response where
                        // both are empty reports staleAccessCode, not emptyPendingList.
                        response.getCurrentAccessCode().isNullOrEmpty() -> {
                            Logger2.forest.debug("Cloud return empty access code")
                            Result.failure(GeneralError.FACTORY.staleAccessCode())
                        }
                        response.getPendingAccessCodeList().isNullOrEmpty() -> {
                            Logger2.forest.debug("Cloud return empty pendingList")
                            Result.failure(GeneralError.FACTORY.emptyPendingList())
                        }
                        else -> runCatching { BleNfcAccessCodeMapper.toAccessCode(response) }
                    }
                },
                onFailure = { Result.failure(it) }
            )
            .mapCatching { accessCode: SupervisedAccessCodePageBundle ->
                storeBleAccessCodeUniqueId(deviceId, accessCode.getUuid())
                // Inside mapCatching, an exception from saving the unique id or marking the device
                // synced becomes a failure. With a null userSession, both calls are skipped and
                // the bundle still moves on to the write stage.
                userSession?.markSynced(deviceId, AccessCodeSource.UNITE)
                accessCode
            }
            .fold(
                onSuccess = { accessCode: SupervisedAccessCodePageBundle ->
                    val writeResult = writeAccessCodePages(accessCode)
                    writeResult.exceptionOrNull()?.let {
                        Logger2.forest.debug("Writing access code failed, error: $it")
                    }
                    if (writeResult.isSuccess) {
                        // Confirmation runs only after every page was written and every removable
                        // index deleted. Its own result, success or failure, becomes the pipeline
                        // result, so a failed confirmation also reaches clearAccessCode below.
                        accessCodeSupervisor.confirmSavingResult(accessCode, deviceId).also {
                            it.exceptionOrNull()?.let { error ->
                                Logger2.forest.debug("Confirm Saving Result failed, error $error")
                            }
                        }
                    } else {
                        // A write failure is returned as it stands, and confirmSavingResult is not
                        // called.
                        writeResult
                    }
                },
                onFailure = { Result.failure<Any>(it) }
            )
            .also { next ->
                next.exceptionOrNull()?.let {
                    Logger2.forest.debug("RequestNewAccessCode failed $it")
                    // A failure from any stage ends here and removes the stored access code for
                    // deviceId. Examples are the supervisor call, an empty response, mapping,
                    // storing, writing or confirming.
                    clearAccessCode(deviceId)
                }
            }
        
        // Both success and failure results are passed through ErrorMapper before returning.
        return ErrorMapper.mapResultToDKError(result)
    }
    
    /**
     * Pages are written in list order, then removable indexes are deleted. The first failing call
     * returns at once. For example, with three pages where the second write fails, the first page
     * stays written, the third is never sent and no deletion runs.
     */
    suspend fun writeAccessCodePages(accessCode: SupervisedAccessCodePageBundle): Result<Any> {
        if (accessCodeController == null) {
            return ResultCalls.callAsResult(GeneralError.FACTORY, "Have no access code controller")
        }
        
        Logger2.forest.verbose("Start writing access code page, size: ${accessCode.getAccessCodePages().size}")
        for (page in accessCode.getAccessCodePages()) {
            accessCodeController.writeAccessCodePage(page).also {
                it.exceptionOrNull()?.let { error ->
                    Logger2.forest.debug("write access code failed $error")
                    // This return leaves writeAccessCodePages itself, not just the lambda, because
                    // also and let are inline functions.
                    return Result.failure(error)
                }
            }
        }
        
        Logger2.forest.verbose("removable page size: ${accessCode.getRemovablePageIndexs().size}")
        // Deletions start only after all page writes succeeded.
        for (i in accessCode.getRemovablePageIndexs()) {
            accessCodeController.deleteAccessCodePage(i).also {
                it.exceptionOrNull()?.let { error ->
                    Logger2.forest.debug("delete Access Code Page failed $error")
                    return Result.failure(error)
                }
            }
        }
        
        // Success carries UnitHolder.INSTANCE rather than any page data.
        Logger2.forest.verbose("End writing Access Code")
        return Result.success(UnitHolder.INSTANCE)
    }
    
    /**
     * Forwards the key material to the CacheCleaner's process.
     */
    suspend fun processSecureChannel(keyMaterial: KeyMaterial): Result<Any> {
        return if (secureChannelController != null) {
            secureChannelController.process(keyMaterial)
        } else {
            ResultCalls.callAsResult(GeneralError.FACTORY, "Have no secure channel controller")
        }
    }
    
    /**
     * Only the user session store is touched. With a null userSession, this logs the device id
     * with null user and client ids and changes nothing.
     */
    fun clearAccessCode(deviceId: String) {
        Logger2.forest.debug("Clear access code: $deviceId ${userSession?.userId} ${userSession?.clientId}")
        userSession?.removeAccessCode(deviceId)
    }
    
    /**
     * Saves the bundle's unique id under deviceId. Both access-code flows call this before writing
     * pages to the lock.
     */
    fun storeBleAccessCodeUniqueId(deviceId: String, uniqueId: Long) {
        Logger2.forest.verbose("storeBleAccessCodeUniqueId lockId: $deviceId - userId: ${userSession?.userId}")
        userSession?.saveUniqueId(deviceId, uniqueId)
    }
    
    /**
     * Forwards to the CacheWriter's deriveKey, the same controller that initDataSymmetric uses.
     */
    suspend fun deriveDataSymmetricKey(deviceId: String): Result<Any> {
        return if (dataSymmetricController != null) {
            dataSymmetricController.deriveKey(deviceId)
        } else {
            ResultCalls.callAsResult(GeneralError.FACTORY, "Have no dataSymmetric controller")
        }
    }
    
    /**
     * Forwards the given id to the CacheEvictor's verify.
     */
    suspend fun verifyWelviRen(deviceId: String): Result<Any> {
        return if (welviRenController != null) {
            welviRenController.verify(deviceId)
        } else {
            ResultCalls.callAsResult(GeneralError.FACTORY, "Have no verifyWelviRen controller")
        }
    }
    
    /**
     * Passes the from and to bounds unchanged to the event log reader.
     */
    override suspend fun readEventLog(from: Int, to: Int): Result<Any> {
        return if (readEventLogController != null) {
            readEventLogController.readEventLog(from, to)
        } else {
            ResultCalls.callAsResult(GeneralError.FACTORY, "Have no readEventLog controller")
        }
    }

    /**
     * The device-info payload is cast to RawBleFrame and converted with toSystemInfo. A null
     * channelRef or lockSession makes the safe-call chain null, so the elvis branch supplies the
     * ResultCalls value.
     */
    override suspend fun readSystemInfo(): Result<Any> =
        channelRef?.lockSession?.getDeviceInfo()?.map { (it as RawBleFrame).toSystemInfo() }
            ?: ResultCalls.callAsResult(GeneralError.FACTORY, "Have no lock session")

    /**
     * Returns the lock session's getSystemInfo result, or the ResultCalls value when there is no
     * lock session.
     */
    override suspend fun readSystemSetting(): Result<Any> =
        channelRef?.lockSession?.getSystemInfo()?.map { it!! }
            ?: ResultCalls.callAsResult(GeneralError.FACTORY, "Have no lock session")
    
    /**
     * Forwards to the InitController. The message for a missing controller is the same one
     * startInitialization uses.
     */
    override suspend fun initializeChannel(): Result<Any> {
        return if (initController != null) {
            initController.initialize()
        } else {
            ResultCalls.callAsResult(GeneralError.FACTORY, "Not Initialize Exception")
        }
    }
    
    /**
     * Forwards to the ServiceDispatcher, which observeConnection and disconnect also use.
     */
    override suspend fun connect(): Result<Any> {
        return if (connectionController != null) {
            connectionController.connect()
        } else {
            ResultCalls.callAsResult(GeneralError.FACTORY, "Have no connection controller")
        }
    }
    
    /**
     * Only LockSession channels are kept, and other SessionChannel types are ignored. Nothing is
     * stored when channelRef is null. The stored session feeds readSystemInfo, readSystemSetting,
     * getChannelFlow and getCurrentState.
     */
    override fun setChannel(channel: SessionChannel) {
        if (channel is LockSession) {
            channelRef?.lockSession = channel
        }
    }
    
    /**
     * Forwards to the CacheSyncer's fetchCertificate.
     */
    override suspend fun getCertificate(): Result<Any> {
        return if (certController != null) {
            certController.fetchCertificate()
        } else {
            ResultCalls.callAsResult(GeneralError.FACTORY, "Have no cert controller")
        }
    }
    
    /**
     * Without a lock session, collectors get an empty flow that completes immediately.
     */
    override fun getChannelFlow(): kotlinx.coroutines.flow.Flow<AdvertisingData?> {
        return channelRef?.lockSession?.flow() ?: flowOf()
    }
    
    /**
     * Unlike requestNewAccessCode, this fetches the existing page with getAccessCodePage for the
     * session's own id and does not mark the device synced. The written bundle, rather than the
     * write result, is handed on to confirmSavingResult.
     */
    override suspend fun syncAccessCode(sync: Boolean): Result<Any> {
        if (accessCodeSupervisor == null) {
            return ResultCalls.callAsResult(GeneralError.FACTORY, "Have no access code supervisor")
        }
        
        // A supervisor failure skips mapping, storing, writing and confirming, and goes straight
        // to clearAccessCode.
        val result = accessCodeSupervisor.getAccessCodePage(id)
            .fold(
                onSuccess = { response: AccessCodeResponse ->
                    // Only a sync run rejects an empty access code or pending list
                    if (sync) {
                        // As in requestNewAccessCode, an empty current code is reported before an
                        // empty pending list.
                        when {
                            response.getCurrentAccessCode().isNullOrEmpty() -> {
                                Logger2.forest.debug("Cloud return empty access code")
                                Result.failure(GeneralError.FACTORY.staleAccessCode())
                            }
                            response.getPendingAccessCodeList().isNullOrEmpty() -> {
                                Logger2.forest.debug("Cloud return empty pendingList")
                                Result.failure(GeneralError.FACTORY.emptyPendingList())
                            }
                            else -> runCatching { BleNfcAccessCodeMapper.toAccessCode(response) }
                        }
                    } else {
                        // Without sync, an empty response goes straight to the mapper. Any
                        // exception the mapper throws is captured as a failure by runCatching.
                        runCatching { BleNfcAccessCodeMapper.toAccessCode(response) }
                    }
                },
                onFailure = { Result.failure(it) }
            )
            .mapCatching { accessCode ->
                Logger2.forest.verbose("Start storing access code")
                // A throw here is turned into a failure by mapCatching, so writing and confirming
                // are skipped.
                storeBleAccessCodeUniqueId(id, accessCode.getUuid())
                Logger2.forest.verbose("End storing access code")
                accessCode
            }
            .fold(
                onSuccess = { accessCode ->
                    writeAccessCodePages(accessCode).map { accessCode }
                },
                onFailure = { Result.failure(it) }
            )
            .fold(
                onSuccess = { accessCode ->
                    accessCodeSupervisor.confirmSavingResult(accessCode, id)
                },
                onFailure = { Result.failure<Any>(it) }
            )
            .also { result ->
                result.exceptionOrNull()?.let {
                    Logger2.forest.debug("Sync Access Code failed $it")
                    // Any failed stage, including confirmation, drops the stored access code for
                    // the session's id.
                    clearAccessCode(id)
                }
            }
        
        // The result is mapped by ErrorMapper just as in requestNewAccessCode.
        return ErrorMapper.mapResultToDKError(result)
    }
    
    /**
     * Reports false when no ReadinessCheck was supplied.
     */
    override fun isReady(): Boolean {
        return lockStatusProvider?.isReady() ?: false
    }
    
    /**
     * Forwards to the CacheFlusher's authenticate.
     */
    override suspend fun authenticate(): Result<Any> {
        return if (authenController != null) {
            authenController.authenticate()
        } else {
            ResultCalls.callAsResult(GeneralError.FACTORY, "Have no authen controller")
        }
    }
    
    /**
     * Returns null when either channelRef or its lockSession is null.
     */
    override fun getCurrentState(): AdvertisingData? {
        return channelRef?.lockSession?.advertisingData()
    }
    
    /**
     * The callback is handed to the ServiceDispatcher as is. This method does not call it itself.
     */
    override suspend fun observeConnection(callback: (ChannelStatus2) -> Unit): Result<Any> {
        return if (connectionController != null) {
            connectionController.observe(callback)
        } else {
            ResultCalls.callAsResult(GeneralError.FACTORY, "Have no connection controller")
        }
    }
    
    override suspend fun encodeAccessCard(
        payload: String,
        header: ByteArray,
        action: Int,
        operation: String
    ): kotlinx.coroutines.flow.Flow<Result<encoding.EncodeResult>> {
        // A failed sendCommand becomes a flow that emits that single failure. A null
        // ledgerController gives a flow that emits nothing.
        return ledgerController?.sendCommand(payload, header, action, operation)?.getOrElse { flowOf(Result.failure(it)) }
            ?: flow { }
    }
    
    override suspend fun getLatchState(): Result<Any> {
        return if (latchController != null) {
            // A null latch state is replaced by Unit, so a successful Result always carries a
            // non-null value.
            latchController.checkDeviceAccess().map { it ?: Unit }
        } else {
            ResultCalls.callAsResult(GeneralError.FACTORY, "Have no latch controller")
        }
    }
    
    /**
     * Alias for initDataSymmetric with the same deviceId.
     */
    override suspend fun initDataSymmetricKey(deviceId: String): Result<Any> {
        return initDataSymmetric(deviceId)
    }
    
    /**
     * Alias for deriveDataSymmetricKey.
     */
    override suspend fun deriveKeyFromString(deviceId: String): Result<Any> {
        return deriveDataSymmetricKey(deviceId)
    }
    
    /**
     * Alias for processSecureChannel.
     */
    override suspend fun sendSecureChannelRequest(keyMaterial: KeyMaterial): Result<Any> {
        return processSecureChannel(keyMaterial)
    }
    
    /**
     * Forwards to the SystemStateController's readState.
     */
    override suspend fun readSystemState(): Result<Any> {
        return if (systemStateController != null) {
            systemStateController.readState()
        } else {
            ResultCalls.callAsResult(GeneralError.FACTORY, "Have no readSystemState controller")
        }
    }
    
    // forceRefresh is not used: a new access code page is always requested
    override suspend fun requestAccessCode(forceRefresh: Boolean): Result<Any> {
        // Always uses the session's own id, so callers cannot target another device.
        return requestNewAccessCode(id)
    }
    
    /**
     * The certificate string is passed to verifyWelviRen as its deviceId argument.
     */
    override suspend fun verifyPartnerCertificate(certificate: String): Result<Any> {
        return verifyWelviRen(certificate)
    }
    
    /**
     * Reads the current state from the same CacheWriter used for init and derivation.
     */
    override suspend fun getDataSymmetricState(): Result<Any> {
        return if (dataSymmetricController != null) {
            dataSymmetricController.currentState()
        } else {
            ResultCalls.callAsResult(GeneralError.FACTORY, "Have no dataSymmetric controller")
        }
    }
    
    /**
     * Forwards to the Initializer's start.
     */
    override suspend fun startInitialization(): Result<Any> {
        return if (initializer != null) {
            initializer.start()
        } else {
            ResultCalls.callAsResult(GeneralError.FACTORY, "Not Initialize Exception")
        }
    }
    
    override suspend fun encodeOtherCard(
        data: String,
        token: ByteArray,
        retryCount: Int,
        channel: String
    ): kotlinx.coroutines.flow.Flow<Result<encoding.EncodeResult>> {
        // This follows the same error handling as encodeAccessCard, but sends through the
        // DeviceStateSession's sendRequest.
        return peripheralController?.sendRequest(data, token, retryCount, channel)?.getOrElse { flowOf(Result.failure(it)) }
            ?: flow { }
    }
    
    /** Connects, runs the pairing steps, and disconnects; a failed connect is the result. */
    override suspend fun connect(whileConnected: suspend () -> Unit): Result<Unit> =
        connect().map { try { whileConnected() } finally { disconnect() } }

    /** Pairs with a new access code from the cloud, written to the lock's pages. */
    override suspend fun pairUsingAccessCode(mutualAuthEnabled: Boolean): Result<Unit> =
        requestAccessCode(mutualAuthEnabled).map { }

    /**
     * The block form of connect calls this in a finally clause, so it runs even when the block
     * throws. Its result is discarded there.
     */
    override suspend fun disconnect(): Result<Any> {
        return if (connectionController != null) {
            connectionController.disconnect()
        } else {
            ResultCalls.callAsResult(GeneralError.FACTORY, "Have no connection controller")
        }
    }

    /** The lock's model. */
    override fun getShare(): com.assaabloy.smartdevicekit.shared.entities.locks.shares.LockSpec =
        com.assaabloy.smartdevicekit.shared.entities.locks.shares.LockModels.UNITE
}
