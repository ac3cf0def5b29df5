/*
 * Wraps the shared SmartDeviceKit instance in a lazily created singleton that sets the kit up for
 * UNITE locks and forwards lock lookup, pairing, sync, scanning and card encoding to it.
 * initialize must run first: it builds the lateinit configuration that setTime and setUserId read,
 * and then starts synchronization. Access-code sync results go through toUniteErrorResult, and
 * card-encoding flows are wrapped in publisher types.
 */
package com.assaabloy.smartdevicekit.preset.mf

import android.content.Context
import app.blockcard.BlockCard
import app.handshake.SyncState
import app.notification.LockIdentity
import app.sdk.SmartDeviceKit
import app.state.DefineOption
import app.jalnoto.Lock2
import com.assaabloy.smartdevicekit.preset.mf.interfaces.graphql.common.NetworkConfiguration
import com.assaabloy.smartdevicekit.shared.entities.locks.shares.LockModels
import u3.GeneralError
import kotlinx.coroutines.CoroutineScope

class UniteSmartDeviceKit private constructor() {

    /**
     * The getter reads SmartDeviceKit.instance again on every access instead of holding its own
     * reference.
     */
    private val deviceKit get() = SmartDeviceKit.instance

    /**
     * Assigned only in initialize, so reading it earlier throws
     * UninitializedPropertyAccessException.
     */
    lateinit var configuration: MFSmartDeviceKitConfiguration
        private set

    fun getLock(id: String): Lock2 {
        // The safe cast sends both outcomes, a null lookup and a lock that is not a Lock2, to the
        // same thrown error.
        return deviceKit.getCredentialStore().getLock(id) as? Lock2 ?: throw GeneralError.FACTORY.otherError(
            "getLock() - TimeOut"
        )
    }

    companion object {
        /**
         * Kotlin's lazy is synchronized by default, so concurrent first calls still create just
         * one instance.
         */
        val shared: UniteSmartDeviceKit by lazy { UniteSmartDeviceKit() }
    }

    fun startSync(coroutineScope: CoroutineScope? = null) {
        deviceKit.synchronizationService.start(coroutineScope)
    }

    fun stopSync() {
        deviceKit.synchronizationService.stop()
    }

    fun startScan(): Boolean {
        return deviceKit.getNetwork().hasBleScanner()
    }

    fun stopScan() {
        deviceKit.getNetwork().clearBleScanner()
    }

    val clientId: String
        get() = deviceKit.getClientId()


    fun setTime(time: Long) {
        // The cast succeeds after initialize, because initialize always wraps the supplied
        // provider in UniteSmartDeviceKitTimeProvider.
        val timeProvider = this.configuration.deviceTimeProvider
        (timeProvider as UniteSmartDeviceKitTimeProvider).setTime(time)
    }

    fun setUserId(userId: String) {
        this.configuration.updateUserId(userId)
    }


    /**
     * The elvis fires when createLock returns null and also when pair itself yields null.
     */
    suspend fun pair(device: LockIdentity, isActivation: Boolean = true) =
        deviceKit.getLockRepository().createLock(device)?.pair(device, isActivation)
            ?: throw GeneralError.FACTORY.otherError("UnableToPairWithDevice")

    suspend fun pairAndEnableLatch(device: LockIdentity, isActivation: Boolean = true) =
        deviceKit.getLockRepository().createLock(device)?.pairAndEnableLatch(device, isActivation)
            ?: throw GeneralError.FACTORY.otherError("UnableToPairWithDevice")


    suspend fun syncAccessCodeForAllLock(): Result<SyncState> {
        return deviceKit.getLockRepository().createLockFactory().syncAccessCodes()
            .toUniteErrorResult
    }


    /**
     * map { } discards the success value so callers get Unit, while a failure passes through to
     * toUniteErrorResult.
     */
    suspend fun syncAccessCode(
        lockId: String,
        needVerifyAccessCode: Boolean = false
    ): Result<Unit> = getLock(lockId).syncAccessCode(needVerifyAccessCode).map { }.toUniteErrorResult


    /**
     * locks defaults to an empty list while accessIds and the schedule fields default to null, and
     * all of them go unchanged to encodeRFIDCardFlow.
     */
    fun encodeRFIDAccessCard(
        device: Lock2,
        badgeId: String,
        accessIds: List<String>? = null,
        siteId: String,
        cardName: String? = null,
        email: String? = null,
        locks: List<String>? = listOf<String>(),
        startTime: String? = null,
        repeatEndTime: String? = null,
        expireTime: String? = null,
        repeatDays: List<String>? = null,
        repeatStartTime: String? = null
    ) = AccessCardEncodingPublisher(deviceKit.getSessionState().encodeRFIDCardFlow(
        device,
        badgeId,
        accessIds,
        siteId,
        cardName,
        email,
        locks,
        startTime,
        repeatEndTime,
        expireTime,
        repeatDays,
        repeatStartTime
    ))


    fun encodeRFIDCentralCard(
        device: Lock2,
        blockCards: List<BlockCard>,
        centralCardBadgeId: String? = null
    ) = CentralCardEncodingPublisher(deviceKit.getSessionState().encodeBlocklistFlow(
        device,
        blockCards,
        centralCardBadgeId
    ))


    fun initialize(
        context: Context,
        networkConfiguration: NetworkConfiguration,
        timeProvider: TimeProvider,
        userId: String,
        isGraphQL: Boolean = false,
        deviceConnectionRequestTimeout: Long? = null,
        retryTimes: Int = 2,
        retryTimeDelayed: Long = 5000
    ) {
        // Arguments are positional, so their order must match the configuration constructor; the
        // model map selects SelfDefine handling for UNITE locks.
        this.configuration = MFSmartDeviceKitConfiguration(
            context,
            networkConfiguration,
            null,
            mapOf(LockModels.UNITE to DefineOption.SelfDefine),
            false,
            UniteSmartDeviceKitTimeProvider(timeProvider),
            userId,
            isGraphQL,
            deviceConnectionRequestTimeout,
            retryTimes,
            retryTimeDelayed
        )

        // The configuration is assigned before this call because deviceKit.initialize receives it
        // here.
        deviceKit.initialize(context, configuration)
        deviceKit.synchronizationService.start(configuration.synchronizingConfiguration)
    }

    //region Getters
    val locksPublisher get() = LocksPublisher(deviceKit.getCredentialStore().getLocksFlow())
    /**
     * Unlike locksPublisher, this returns the raw flow without a publisher wrapper.
     */
    val locksPublisherWithInRange get() = deviceKit.getCredentialStore().getInRangeLocksFlow()
}
