/*
 * Represents a lock as a data class that passes each lock operation on to an optional controller
 * given at construction. Each suspend operation calls its controller through a safe call. When
 * that controller is null, it falls back to callAsResult with GeneralError.CLIENT_GENERAL and a
 * message that names the operation. Readiness comes only from pairableAccessible. The BLE channel
 * is not stored on the object itself; it is written into the shared bleChannelHolder.
 */
package app.lock4

import app.aura.callAsResult
import app.notification.AdvertisingData
import kotlinx.coroutines.flow.Flow
import control.AutoLockController
import control.AutoLockTimeController
import control.LedController
import control.SecureModeController
import control.SoundController
import system.SystemInfoReadable
import system.SystemStateReadable
import systemsetting.SystemSettingController
import com.assaabloy.smartdevicekit.shared.entities.shares.DeviceType
import auth.AuthenStateController
import auth.CertController as CertRequester
import auth.DataSymmetricChallengeController as CertStore
import auth.IdentifiableController
import auth.PairingIdentifiableController
import crypto.keys.ReadinessCheck
import app.ble.BleChannel as BleChannelBase
import app.ble.BleChannelOwner as ChannelConsumer
import connection.ConnectionController as ServiceDispatcher
import bonding.BondingAccessible
import app.device.LockDevice as LockModel
import lock.device.SmartLockDevice
import app.holder.BleChannelHolder
import u3.GeneralError
import eventlog.EventLogReadable

/**
 * Only the first five parameters are required, and every controller defaults to null. Because this
 * is a data class, equals, hashCode and copy cover every constructor parameter, controllers
 * included. copy() is shallow, so copies share the same controller and holder instances.
 */
data class PersistedStateCompositedHaloFingerprintLock(
    override val id: String,
    override val type: DeviceType,
    override val bleAdvertisedDataFlow: Flow<*>,
    override val bleAdvertisedData: AdvertisingData?,
    private val bleChannelHolder: BleChannelHolder?,
    val state: Any? = null,

    private val pairingIdentifiableController: PairingIdentifiableController? = null,
    private val dataSymmetricChallengeController: CertStore? = null,
    private val certController: CertRequester? = null,
    private val authenStateController: AuthenStateController? = null,
    private val ledController: LedController? = null,
    private val identifiableController: IdentifiableController? = null,
    private val systemSettingController: SystemSettingController? = null,
    private val systemStateReadable: SystemStateReadable? = null,
    private val systemInfoReadable: SystemInfoReadable? = null,
    private val connectionController: ServiceDispatcher? = null,
    private val pairableAccessible: ReadinessCheck? = null,
    private val soundController: SoundController? = null,
    private val autoLockController: AutoLockController? = null,
    private val autoLockTimeController: AutoLockTimeController? = null,
    private val eventLogReadable: EventLogReadable? = null,
    private val secureModeController: SecureModeController? = null,
    private val bondingAccessible: BondingAccessible? = null
) : LockModel, ChannelConsumer {

    /**
     * Reports false when pairableAccessible is absent. A lock built without it is therefore never
     * ready.
     */
    override fun isReady(): Boolean {
        return pairableAccessible?.isReady() ?: false
    }

    /**
     * The Elvis fallback runs when certController is null. The failure message names readCert, so
     * callers can tell which collaborator was missing.
     */
    override suspend fun readCert(): Result<String> {
        return certController?.readCert() ?: callAsResult(
            GeneralError.CLIENT_GENERAL,
            "readCert Not Initialize Exception"
        )
    }

    /**
     * connect and disconnect both depend on connectionController. Without it, both fall back in
     * the same way, each with its own message.
     */
    override suspend fun connect(): Result<Unit> {
        return connectionController?.connect() ?: callAsResult(
            GeneralError.CLIENT_GENERAL,
            "connect Not Initialize Exception"
        )
    }

    override suspend fun disconnect(): Result<Unit> {
        return connectionController?.disconnect() ?: callAsResult(
            GeneralError.CLIENT_GENERAL,
            "disconnect Not Initialize Exception"
        )
    }

    /**
     * Delegates to authenStateController. It does not check the challenge methods below, so the
     * state is set even if no challenge was run first.
     */
    override suspend fun setAsAuthenticated(): Result<Unit> {
        return authenStateController?.setAsAuthenticated() ?: callAsResult(
            GeneralError.CLIENT_GENERAL,
            "setAsAuthenticated Not Initialize Exception"
        )
    }

    /**
     * Each of the three system reads below uses its own collaborator. Any one of them may be
     * present while the others are null.
     */
    override suspend fun readSystemInfo(): Result<Any?> {
        return systemInfoReadable?.readSystemInfo() ?: callAsResult(
            GeneralError.CLIENT_GENERAL,
            "readSystemInfo Not Initialize Exception"
        )
    }

    override suspend fun readSystemSetting(): Result<Any?> {
        return systemSettingController?.readSystemSetting() ?: callAsResult(
            GeneralError.CLIENT_GENERAL,
            "readSystemSetting Not Initialize Exception"
        )
    }

    override suspend fun readSystemState(): Result<Any?> {
        return systemStateReadable?.readSystemState() ?: callAsResult(
            GeneralError.CLIENT_GENERAL,
            "readSystemState Not Initialize Exception"
        )
    }

    /**
     * Returns without any effect when the channel is not a SmartLockDevice or when
     * bleChannelHolder is null. The caller gets no signal in either case.
     */
    override fun setChannel(channel: BleChannelBase) {
        if (channel is SmartLockDevice) {
            // Writes into the holder rather than into this object, so every copy that shares the
            // holder sees the new channel.
            bleChannelHolder?.let { it.channel = channel }
        }
    }

    /**
     * All three challenge methods go through dataSymmetricChallengeController. A null controller
     * fails each of them, each with a message naming that method.
     */
    override suspend fun getRandomChallenge(): Result<String> =
        dataSymmetricChallengeController?.getRandomChallenge() ?: callAsResult(
            GeneralError.CLIENT_GENERAL,
            "getRandomChallenge Not Initialize Exception"
        )

    /**
     * plainKey is nullable and is passed through unchanged. How null is handled is left to the
     * controller.
     */
    override suspend fun solveChallenge(plainKey: String?): Result<Unit> =
        dataSymmetricChallengeController?.solveChallenge(plainKey) ?: callAsResult(
            GeneralError.CLIENT_GENERAL,
            "solveChallenge Not Initialize Exception"
        )

    /**
     * certContent, which may be null, is passed through as is. This method only forwards the
     * controller's result.
     */
    override suspend fun verifyChallengeAnswer(certContent: String?): Result<Unit> =
        dataSymmetricChallengeController?.verifyChallengeAnswer(certContent) ?: callAsResult(
            GeneralError.CLIENT_GENERAL,
            "verifyChallengeAnswer Not Initialize Exception"
        )

    /** The lock's model. */
    override fun getShare(): com.assaabloy.smartdevicekit.shared.entities.locks.shares.LockSpec =
        com.assaabloy.smartdevicekit.shared.entities.locks.shares.LockModels.HALO_FINGERPRINT
}
