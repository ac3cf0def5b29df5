package app.lock.state

import app.notification.AdvertisingData
import crypto.keys.CertFetcher
import crypto.keys.CertLookup
import auth.IdentifiableController
import auth.PairingIdentifiableController
import crypto.keys.ReadinessCheck
import crypto.keys.SecureStorage
import ble.BleChannel
import ble.BleDevice
import bonding.BondingAccessible
import app.device.ble.BleChannelHolder
import com.assaabloy.smartdevicekit.shared.entities.shares.DeviceType
import dispatch.ServiceDispatcher
import u3.GeneralError
import eventlog.EventLogReadable
import features.AutoLockController
import features.AutoLockTimeController
import features.ButtonStyles
import features.LedController
import features.SecureModeController
import kotlinx.coroutines.flow.FlowCollector
import locks.LockProvider
import app.aura.ResultCalls
import ble2.SmartLockDevice
import systeminfo.SystemInfoReadable
import systeminfo.SystemStateReadable
import systemsetting.SystemSettingController

/**
 * Each capability is optional. A missing controller turns its calls into a GeneralError.FACTORY
 * result rather than an exception, so callers must check the result. Data-class equality compares
 * every controller as well as id and type.
 */
data class PersistedStateCompositedHaloKeypadLock(
    override val id: String,
    override val type: DeviceType,
    override val bleAdvertisedDataFlow: FlowCollector,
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
    override fun setBleChannel(channel: BleChannel) {
        val flow = channel as? SmartLockDevice ?: return
        // With no holder, the channel is dropped without any error, and later calls cannot tell
        // this apart from never having been given a channel.
        bleChannelHolder?.channel = flow
    }

    /**
     * A missing pairableAccessible reads as not pairable, never as an error.
     */
    override fun isPairable(): Boolean =
        pairableAccessible?.isPairable() ?: false

    /**
     * The elvis covers the whole call, so a null result from the controller takes the same
     * fallback as a missing controller. The same applies to every method below.
     */
    override suspend fun getRandomChallenge() =
        dataSymmetricChallengeController?.getRandomChallenge() ?: ResultCalls.callAsResult(
            GeneralError.FACTORY,
            "getRandomChallenge Not Initialize Exception"
        )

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

    override suspend fun readSystemSetting(): Any {
        return systemSettingController?.readSystemSetting() ?: ResultCalls.callAsResult(
            GeneralError.FACTORY,
            "readSystemSetting Not Initialize Exception"
        )
    }

    /**
     * Issuing, verifying and solving challenges all depend on dataSymmetricChallengeController, so
     * that one null disables all three.
     */
    override suspend fun verifyChallengeAnswer(response: String): Any {
        return dataSymmetricChallengeController?.verifyChallengeAnswer(response) ?: ResultCalls.callAsResult(
            GeneralError.FACTORY,
            "verifyChallengeAnswer Not Initialize Exception"
        )
    }

    override suspend fun readSystemInfo(): Any =
        systemInfoReadable?.readSystemInfo() ?: ResultCalls.callAsResult(
            GeneralError.FACTORY,
            "readSystemInfo Not Initialize Exception"
        )

    override suspend fun readCert(): Any =
        certController?.readCert() ?: ResultCalls.callAsResult(
            GeneralError.FACTORY,
            "readCert Not Initialize Exception"
        )

    override suspend fun readSystemState(): Any =
        systemStateReadable?.readSystemState() ?: ResultCalls.callAsResult(
            GeneralError.FACTORY,
            "readSystemState Not Initialize Exception"
        )

    override suspend fun solveChallenge(answer: String): Any =
        dataSymmetricChallengeController?.solveChallenge(answer) ?: ResultCalls.callAsResult(
            GeneralError.FACTORY,
            "solveChallenge Not Initialize Exception"
        )

    /**
     * This goes through authenStateController, not certController, so readCert can succeed while
     * this returns the fallback.
     */
    override suspend fun setAsAuthenticated(): Any =
        authenStateController?.setAsAuthenticated() ?: ResultCalls.callAsResult(
            GeneralError.FACTORY,
            "setAsAuthenticated Not Initialize Exception"
        )
}
