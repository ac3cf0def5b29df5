/*
 * Presents one lock device by forwarding each connection, readiness, system-read, certificate,
 * challenge and authentication call to the matching injected controller. Each forwarding method
 * uses a safe call on its controller and, when that controller is null, returns a failure built
 * with Result.failureOf and a message naming the method. isReady is the exception: it falls back
 * to false. setChannel is the only method that writes state, storing a BLE channel into the held
 * bleChannelHolder. This class imposes no call order between connect, the challenge steps and
 * setAsAuthenticated.
 */
package app.aura

import auth.AuthenStateController
import auth.CertController
import auth.DataSymmetricChallengeController
import auth.IdentifiableController
import crypto.keys.ReadinessCheck as PairableAccessible
import auth.PairingIdentifiableController
import bonding.BondingAccessible
import com.assaabloy.smartdevicekit.shared.entities.shares.DeviceType
import connection.ConnectionController
import control.AutoLockController
import control.AutoLockTimeController
import control.LedController
import control.SecureModeController
import control.SoundController
import app.ble.BleChannel
import app.ble.BleChannelOwner as BleChannelDevice
import u3.GeneralError
import eventlog.EventLogReadable
import app.holder.BleChannelHolder
import app.device.LockDevice as AuraLock
import app.notification.AdvertisingData as AuraAdvertisedData
import systemsetting.SystemSettingController
import system.SystemInfoReadable
import system.SystemStateReadable
import app.keys.LockDevice as AuraBleChannel
import kotlinx.coroutines.flow.Flow

// Lock built from optional controllers; a call whose controller is missing
// returns a NOT_INITIALIZED failure instead of throwing.
data class PersistedStateCompositedAuraLock(
    override val id: String,
    override val type: DeviceType,
    override val bleAdvertisedDataFlow: Flow<*>,
    override val bleAdvertisedData: AuraAdvertisedData?,
    private val bleChannelHolder: BleChannelHolder?,
    private val state: Nothing? = null,
    private val pairingIdentifiableController: PairingIdentifiableController?,

    private val dataSymmetricChallengeController: DataSymmetricChallengeController?,
    private val certController: CertController?,
    private val authenStateController: AuthenStateController?,
    private val ledController: LedController?,
    private val identifiableController: IdentifiableController?,
    private val systemSettingController: SystemSettingController?,
    private val systemStateReadable: SystemStateReadable?,
    private val systemInfoReadable: SystemInfoReadable?,

    private val connectionController: ConnectionController?,
    private val pairableAccessible: PairableAccessible?,

    private val soundController: SoundController?,
    private val autoLockController: AutoLockController?,
    private val autoLockTimeController: AutoLockTimeController?,

    private val eventLogReadable: EventLogReadable?,

    private val secureModeController: SecureModeController?,

    private val bondingAccessible: BondingAccessible?,


    ): BleChannelDevice, AuraLock {

    /**
     * Accepts the channel only when it is an AuraBleChannel. Any other BleChannel, or a null
     * bleChannelHolder, leaves the holder unchanged and reports nothing, so a caller cannot tell
     * that the channel was dropped.
     */
    override fun setChannel(channel: BleChannel) {
        (channel as? AuraBleChannel)
            ?.let {
                // Replaces any channel already held, so the latest matching setChannel call wins.
                bleChannelHolder?.channel = it
            }
    }

    override suspend fun connect(): Result<Unit> {
        return connectionController?.connect() ?: Result.failureOf(GeneralError.NOT_INITIALIZED, "connect Not Initialize Exception")
    }

    override fun isReady(): Boolean {
        // A missing pairableAccessible yields false rather than a failure, so callers cannot tell
        // "not ready" apart from "not wired".
        return pairableAccessible?.isReady() ?: false
    }

    override suspend fun disconnect(): Result<Unit> {
        // Shares connectionController with connect, so without it both calls fail with
        // NOT_INITIALIZED.
        return connectionController?.disconnect() ?: Result.failureOf(GeneralError.NOT_INITIALIZED, "disconnect Not Initialize Exception")
    }

    override suspend fun readSystemInfo(): Result<Any?> {
        // The payload is typed Any?, so callers must cast it to whatever type the controller
        // actually returns.
        return systemInfoReadable?.readSystemInfo() ?: Result.failureOf(GeneralError.NOT_INITIALIZED, "readSystemInfo Not Initialize Exception")
    }

    override suspend fun readSystemState(): Result<Any?> {
        return systemStateReadable?.readSystemState() ?: Result.failureOf(GeneralError.NOT_INITIALIZED, "readSystemState Not Initialize Exception")
    }

    override suspend fun readSystemSetting(): Result<Any?> {
        return systemSettingController?.readSystemSetting() ?: Result.failureOf(GeneralError.NOT_INITIALIZED, "readSystemSetting Not Initialize Exception")
    }

    override suspend fun readCert(): Result<String> {
        return certController?.readCert() ?: Result.failureOf(GeneralError.NOT_INITIALIZED, "readCert Not Initialize Exception")
    }

    override suspend fun getRandomChallenge(): Result<String> {
        // getRandomChallenge, verifyChallengeAnswer and solveChallenge all route to the same
        // dataSymmetricChallengeController, so if it is missing all three fail together.
        return dataSymmetricChallengeController?.getRandomChallenge() ?: Result.failureOf(GeneralError.NOT_INITIALIZED, "getRandomChallenge Not Initialize Exception")
    }

    override suspend fun verifyChallengeAnswer(answerChallenge: String?): Result<Unit> {
        // answerChallenge is passed through unchanged, including null. This class does no
        // validation of its own.
        return dataSymmetricChallengeController?.verifyChallengeAnswer(answerChallenge) ?: Result.failureOf(GeneralError.NOT_INITIALIZED, "verifyChallengeAnswer Not Initialize Exception")
    }

    override suspend fun solveChallenge(secretUnlockSecretProof: String?): Result<Unit> {
        // secretUnlockSecretProof is likewise forwarded as given, null included.
        return dataSymmetricChallengeController?.solveChallenge(secretUnlockSecretProof) ?: Result.failureOf(GeneralError.NOT_INITIALIZED, "solveChallenge Not Initialize Exception")
    }

    override suspend fun setAsAuthenticated(): Result<Unit> {
        // Nothing here checks that a challenge step succeeded before this call. The request goes
        // straight to authenStateController.
        return authenStateController?.setAsAuthenticated() ?: Result.failureOf(GeneralError.NOT_INITIALIZED, "setAsAuthenticated Not Initialize Exception")
    }
}
