/*
 * Represents one lock as a bundle of optional controllers, passing each device operation to the
 * controller that covers it. Every suspend operation makes a null-safe call and falls back to a
 * NOT_INITIALIZED failed result. That fallback happens when the controller is null, or when its
 * call itself returns null. The only mutable link is the channel stored in bleChannelHolder.
 * Because data class copies are shallow, every copy shares that same holder.
 */
package app.lock

import app.aura.genFailedResult
import app.ble.BleChannel
import app.ble.BleChannelOwner
import connection.ConnectionController as OperationFactory
import app.device.LockDevice
import u3.GeneralError
import eventlog.EventLogReadable
import app.lock6.SmartLock2
import app.holder.BleChannelHolder
import kotlinx.coroutines.flow.Flow
import app.notification.AdvertisingData
import app.settings.ActivityDeliveryPassBinding
import control.AutoLockController
import control.AutoLockTimeController
import control.SoundController as ButtonStyles
import control.LedController
import control.SecureModeController
import system.SystemInfoReadable
import system.SystemStateReadable
import systemsetting.SystemSettingController
import com.assaabloy.smartdevicekit.shared.entities.shares.DeviceType
import auth.IdentifiableController as AccessPointNameFragment
import auth.AuthenStateController
import bonding.BondingAccessible
import auth.CertController as CertRequester
import auth.DataSymmetricChallengeController as CertStore
import auth.PairingIdentifiableController as PairingController
import crypto.keys.ReadinessCheck

/**
 * Lock made up of optional controllers. Each operation is forwarded to its controller,
 * or fails with a "Not Initialize" result when that controller is missing.
 */
data class PersistedStateCompositedHaloTouchscreenLock(
    override val id: String,
    override val type: DeviceType,
    override val bleAdvertisedDataFlow: Flow<*>,
    override val bleAdvertisedData: AdvertisingData?,
    val bleChannelHolder: BleChannelHolder?,
    val state: Any?,

    /**
     * Identifiable stuff.
     */
    val pairingIdentifiableController: PairingController?,
    val dataSymmetricChallengeController: CertStore?,
    val certController: CertRequester?,
    val authenStateController: AuthenStateController?,

    val ledController: LedController?,
    val identifiableController: AccessPointNameFragment?,

    /**
     * Other readable stuff.
     */
    val systemSettingController: SystemSettingController?,
    val systemStateReadable: SystemStateReadable?,
    val systemInfoReadable: SystemInfoReadable?,

    /**
     * For controllable stuff.
     */
    val connectionController: OperationFactory?,
    val pairableAccessible: ReadinessCheck?,

    /**
     * For Sound Controller.
     */
    val soundController: ButtonStyles?,

    val autoLockController: AutoLockController?,
    val autoLockTimeController: AutoLockTimeController?,
    val eventLogReadable: EventLogReadable?,
    val secureModeController: SecureModeController?,
    val bondingAccessible: BondingAccessible?,
    val secureScreenController: ActivityDeliveryPassBinding?,
) : LockDevice, BleChannelOwner
{

    override fun setChannel(channel: BleChannel) {
        // The safe cast turns any channel that is not a SmartLock2 into null, and the elvis then
        // returns early. A mismatched channel is therefore ignored silently and leaves the
        // holder's current channel in place.
        val compositedHaloLineTouchscreenChannel = channel as? SmartLock2? ?: return
        // With no holder, the channel is dropped without error. Otherwise the new channel replaces
        // the old one on the shared holder object, so copies of this lock see it too.
        this.bleChannelHolder?.channel = compositedHaloLineTouchscreenChannel
    }

    // Each read has its own controller, so one missing reader fails only its own operation. For
    // example, readSystemInfo can still succeed while readSystemState returns NOT_INITIALIZED.
    override suspend fun readSystemState() = systemStateReadable?.readSystemState()
            ?: genFailedResult(GeneralError.NOT_INITIALIZED, "readSystemState Not Initialize Exception")

    override suspend fun readSystemSetting() = systemSettingController?.readSystemSetting()
            ?: genFailedResult(GeneralError.NOT_INITIALIZED, "readSystemSetting Not Initialize Exception")

    override suspend fun readSystemInfo() = systemInfoReadable?.readSystemInfo()
            ?: genFailedResult(GeneralError.NOT_INITIALIZED, "readSystemInfo Not Initialize Exception")

    // disconnect and connect both depend on connectionController. Without it, both fail with
    // NOT_INITIALIZED and neither touches the BLE channel here.
    override suspend fun disconnect() = connectionController?.disconnect()
            ?: genFailedResult(GeneralError.NOT_INITIALIZED, "disconnect Not Initialize Exception")

    override suspend fun readCert() = certController?.readCert()
            ?: genFailedResult(GeneralError.NOT_INITIALIZED, "readCert Not Initialize Exception")

    override suspend fun connect() = connectionController?.connect()
            ?: genFailedResult(GeneralError.NOT_INITIALIZED, "connect Not Initialize Exception")

    // The call is forwarded to authenStateController. Its own result is returned as is, and it
    // falls back to the failed result only on null.
    override suspend fun setAsAuthenticated() = authenStateController?.setAsAuthenticated()
            ?: genFailedResult(GeneralError.NOT_INITIALIZED, "setAsAuthenticated Not Initialize Exception")

    // verifyChallengeAnswer, solveChallenge and getRandomChallenge all go through the single
    // dataSymmetricChallengeController. A null answer or challenge is passed through unchanged
    // rather than rejected here.
    override suspend fun verifyChallengeAnswer(answer: String?) = dataSymmetricChallengeController?.verifyChallengeAnswer(answer)
            ?: genFailedResult(GeneralError.NOT_INITIALIZED, "verifyChallengeAnswer Not Initialize Exception")

    override suspend fun solveChallenge(challenge: String?) = dataSymmetricChallengeController?.solveChallenge(challenge)
            ?: genFailedResult(GeneralError.NOT_INITIALIZED, "solveChallenge Not Initialize Exception")

    override suspend fun getRandomChallenge() = dataSymmetricChallengeController?.getRandomChallenge()
            ?: genFailedResult(GeneralError.NOT_INITIALIZED, "getRandomChallenge Not Initialize Exception")

    // Unlike the other operations, a missing pairableAccessible does not produce a failed result.
    // It simply reports not ready, and a null from isReady also gives false.
    override fun isReady(): Boolean = pairableAccessible?.isReady() ?: false

    /** The lock's model. */
    override fun getShare(): com.assaabloy.smartdevicekit.shared.entities.locks.shares.LockSpec =
        com.assaabloy.smartdevicekit.shared.entities.locks.shares.LockModels.HALO_TOUCHSCREEN
}
