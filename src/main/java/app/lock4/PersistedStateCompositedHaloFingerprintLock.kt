package app.lock4

import app.aura.callAsResult
import app.notification.AdvertisingData
import advertising.BleAdvertisedDataFlow
import lockcontrol.AutoLockController
import lockcontrol.AutoLockTimeController
import lockcontrol.LedController
import lockcontrol.SecureModeController
import lockcontrol.SoundController
import systemstatus.SystemInfoReadable
import systemstatus.SystemStateReadable
import systemsetting.SystemSettingController
import com.assaabloy.smartdevicekit.shared.entities.shares.DeviceType
import crypto.keys.AuthenStateController
import crypto.keys.CertRequester
import crypto.keys.CertStore
import crypto.keys.IdentifiableController
import crypto.keys.PairingIdentifiableController
import crypto.keys.ReadinessCheck
import channel.BleChannelBase
import channel.ChannelConsumer
import dispatch.ServiceDispatcher
import bonding.BondingAccessible
import model.LockModel
import lock.device.SmartLockDevice
import app.device.ble.BleChannelHolder
import u3.GeneralError
import eventlog.EventLogReadable

/**
 * Every collaborator is optional. Each LockModel call goes to its controller, and when that
 * controller is null it falls back to callAsResult with GeneralError.CLIENT_GENERAL and a message
 * naming the call. Data class equality also compares all of these controller references.
 */
private data class PersistedStateCompositedHaloFingerprintLock(
    override val id: String,
    override val type: DeviceType,
    override val bleAdvertisedDataFlow: BleAdvertisedDataFlow,
    override val bleAdvertisedData: AdvertisingData?,
    private val bleChannelHolder: BleChannelHolder?,
    override val state: SmartLockSystemState? = null,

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

    override fun isPairable(): Boolean {
        // With no pairableAccessible the lock reports itself as not pairable instead of failing.
        return pairableAccessible?.isPairable() ?: false
    }

    /**
     * Without certController this takes the fallback instead of reading a certificate.
     */
    override suspend fun readCert(): Result<ByteArray> {
        return certController?.readCert() ?: callAsResult(
            GeneralError.CLIENT_GENERAL,
            "readCert Not Initialize Exception"
        )
    }

    /**
     * connect and disconnect share connectionController, so leaving it null makes both take the
     * fallback.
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

    override suspend fun setAsAuthenticated(): Result<Boolean> {
        return authenStateController?.setAsAuthenticated() ?: callAsResult(
            GeneralError.CLIENT_GENERAL,
            "setAsAuthenticated Not Initialize Exception"
        )
    }

    override suspend fun readSystemInfo(): Result<SmartLockSystemInfo> {
        return systemInfoReadable?.readSystemInfo() ?: callAsResult(
            GeneralError.CLIENT_GENERAL,
            "readSystemInfo Not Initialize Exception"
        )
    }

    override suspend fun readSystemSetting(): Result<KeySystemSetting> {
        return systemSettingController?.readSystemSetting() ?: callAsResult(
            GeneralError.CLIENT_GENERAL,
            "readSystemSetting Not Initialize Exception"
        )
    }

    override suspend fun readSystemState(): Result<SmartLockSystemState> {
        return systemStateReadable?.readSystemState() ?: callAsResult(
            GeneralError.CLIENT_GENERAL,
            "readSystemState Not Initialize Exception"
        )
    }

    /**
     * Any channel that is not a SmartLockDevice is dropped silently, and so is every channel when
     * bleChannelHolder is null. The holder is changed in place, so copy() of this data class
     * shares the same holder and sees the new channel.
     */
    override fun setChannel(channel: BleChannelBase) {
        if (channel is SmartLockDevice) {
            bleChannelHolder?.let { it.channel = channel }
        }
    }

    /**
     * The three challenge steps share dataSymmetricChallengeController, so leaving it null makes
     * all three take the fallback.
     */
    override suspend fun getRandomChallenge(): Result<String?> =
        dataSymmetricChallengeController?.getRandomChallenge() ?: callAsResult(
            GeneralError.CLIENT_GENERAL,
            "getRandomChallenge Not Initialize Exception"
        )

    override suspend fun solveChallenge(plainKey: String): Result<Unit> =
        dataSymmetricChallengeController?.solveChallenge(plainKey) ?: callAsResult(
            GeneralError.CLIENT_GENERAL,
            "solveChallenge Not Initialize Exception"
        )

    override suspend fun verifyChallengeAnswer(certContent: String): Result<Unit> =
        dataSymmetricChallengeController?.verifyChallengeAnswer(certContent) ?: callAsResult(
            GeneralError.CLIENT_GENERAL,
            "verifyChallengeAnswer Not Initialize Exception"
        )
}
