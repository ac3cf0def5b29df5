/*
 * Wraps a set of optional controllers as one Halo keypad lock, and each suspend operation forwards
 * to exactly one of them. When that controller is null, the operation instead returns the value of
 * ResultCalls.callAsResult, built from GeneralError.FACTORY and a message naming the operation.
 * setChannel hands a matching BLE channel to the shared holder, isReady asks the readiness check,
 * and getShare always reports the fixed model.
 */
package app.lock.state

import app.notification.AdvertisingData
import auth.AuthenStateController as CertFetcher
import auth.CertController as CertLookup
import auth.IdentifiableController
import auth.PairingIdentifiableController
import crypto.keys.ReadinessCheck
import auth.DataSymmetricChallengeController as SecureStorage
import app.ble.BleChannel
import app.device.LockDevice as BleDevice
import bonding.BondingAccessible
import app.holder.BleChannelHolder
import com.assaabloy.smartdevicekit.shared.entities.shares.DeviceType
import connection.ConnectionController as ServiceDispatcher
import u3.GeneralError
import eventlog.EventLogReadable
import control.AutoLockController
import control.AutoLockTimeController
import control.SoundController as ButtonStyles
import control.LedController
import control.SecureModeController
import kotlinx.coroutines.flow.Flow
import app.ble.BleChannelOwner as LockProvider
import app.aura.ResultCalls
import ble2.SmartLockDevice
import system.SystemInfoReadable
import system.SystemStateReadable
import systemsetting.SystemSettingController

/**
 * As a data class, equality, hashCode and copy cover every constructor property. copy is shallow,
 * so copies share the same holder and controller instances.
 */
data class PersistedStateCompositedHaloKeypadLock(
    override val id: String,
    override val type: DeviceType,
    override val bleAdvertisedDataFlow: Flow<*>,
    override val bleAdvertisedData: AdvertisingData?,
    internal val bleChannelHolder: BleChannelHolder?,
    internal val state: Any? = null,
    internal val pairingIdentifiableController: PairingIdentifiableController?,
    internal val dataSymmetricChallengeController: SecureStorage?,
    internal val certController: CertLookup?,
    internal val authenStateController: CertFetcher?,
    internal val ledController: LedController?,
    internal val identifiableController: IdentifiableController?,
    internal val systemSettingController: SystemSettingController?,
    internal val systemStateReadable: SystemStateReadable?,
    internal val systemInfoReadable: SystemInfoReadable?,
    internal val connectionController: ServiceDispatcher?,
    internal val pairableAccessible: ReadinessCheck?,
    internal val soundController: ButtonStyles?,
    internal val autoLockController: AutoLockController?,
    internal val autoLockTimeController: AutoLockTimeController?,
    internal val eventLogReadable: EventLogReadable?,
    internal val secureModeController: SecureModeController?,
    internal val bondingAccessible: BondingAccessible?,
) : BleDevice, LockProvider {

    // Channels other than a SmartLockDevice are ignored.
    override fun setChannel(channel: BleChannel) {
        // A non-matching channel returns before the holder is touched, so the holder keeps
        // whichever channel it held before.
        val flow = channel as? SmartLockDevice ?: return
        // If bleChannelHolder is null the assignment is skipped silently. Since the holder is
        // shared by reference, any copy of this object sees the new channel.
        bleChannelHolder?.channel = flow
    }

    /**
     * A missing readiness check counts as not ready: pairableAccessible null gives null, and the
     * elvis operator turns that into false.
     */
    override fun isReady(): Boolean =
        pairableAccessible?.isReady() ?: false

    /**
     * The fallback runs whenever the whole left side is null, which happens when the controller is
     * absent or when its call itself yields null.
     */
    override suspend fun getRandomChallenge() =
        dataSymmetricChallengeController?.getRandomChallenge() ?: ResultCalls.callAsResult(
            GeneralError.FACTORY,
            "getRandomChallenge Not Initialize Exception"
        )

    /**
     * connect and disconnect depend on the same connectionController, so without it both return
     * their fallback results.
     */
    override suspend fun disconnect() =
        connectionController?.disconnect() ?: ResultCalls.callAsResult(
            GeneralError.FACTORY,
            "disconnect Not Initialize Exception"
        )

    override suspend fun connect() =
        connectionController?.connect() ?: ResultCalls.callAsResult(
            GeneralError.FACTORY,
            "connect Not Initialize Exception"
        )

    /**
     * Only an absent systemSettingController sends this to the fallback; otherwise the
     * controller's Result is passed through unchanged.
     */
    override suspend fun readSystemSetting(): Result<Any?> {
        return systemSettingController?.readSystemSetting() ?: ResultCalls.callAsResult(
            GeneralError.FACTORY,
            "readSystemSetting Not Initialize Exception"
        )
    }

    /**
     * getRandomChallenge, verifyChallengeAnswer and solveChallenge all use
     * dataSymmetricChallengeController, so one missing controller disables all three.
     */
    override suspend fun verifyChallengeAnswer(response: String?): Result<Unit> {
        return dataSymmetricChallengeController?.verifyChallengeAnswer(response) ?: ResultCalls.callAsResult(
            GeneralError.FACTORY,
            "verifyChallengeAnswer Not Initialize Exception"
        )
    }

    /**
     * System info comes from systemInfoReadable alone, separate from readSystemState, so either
     * read can fail while the other still works.
     */
    override suspend fun readSystemInfo(): Result<Any?> =
        systemInfoReadable?.readSystemInfo() ?: ResultCalls.callAsResult(
            GeneralError.FACTORY,
            "readSystemInfo Not Initialize Exception"
        )

    /**
     * The certificate is read through certController, while setAsAuthenticated uses a separate
     * controller, so each can be absent on its own.
     */
    override suspend fun readCert(): Result<String> =
        certController?.readCert() ?: ResultCalls.callAsResult(
            GeneralError.FACTORY,
            "readCert Not Initialize Exception"
        )

    /**
     * Falls back only when systemStateReadable is absent, with the message naming readSystemState.
     */
    override suspend fun readSystemState(): Result<Any?> =
        systemStateReadable?.readSystemState() ?: ResultCalls.callAsResult(
            GeneralError.FACTORY,
            "readSystemState Not Initialize Exception"
        )

    /**
     * The answer is passed through unchecked, null included, and this class adds no validation of
     * its own.
     */
    override suspend fun solveChallenge(answer: String?): Result<Unit> =
        dataSymmetricChallengeController?.solveChallenge(answer) ?: ResultCalls.callAsResult(
            GeneralError.FACTORY,
            "solveChallenge Not Initialize Exception"
        )

    /**
     * The authenticated flag is set only through authenStateController; nothing here checks that a
     * challenge was solved first.
     */
    override suspend fun setAsAuthenticated(): Result<Unit> =
        authenStateController?.setAsAuthenticated() ?: ResultCalls.callAsResult(
            GeneralError.FACTORY,
            "setAsAuthenticated Not Initialize Exception"
        )

    /** The lock's model. */
    override fun getShare(): com.assaabloy.smartdevicekit.shared.entities.locks.shares.LockSpec =
        com.assaabloy.smartdevicekit.shared.entities.locks.shares.LockModels.HALO_KEYPAD
}
