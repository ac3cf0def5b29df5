package app.aura

import advertising.AdvertisedData
import auth.AuthenStateController
import auth.CertController
import auth.DataSymmetricChallengeController
import auth.IdentifiableController
import auth.PairableAccessible
import auth.PairingIdentifiableController
import bonding.BondingAccessible
import com.assaabloy.smartdevicekit.shared.entities.shares.DeviceType
import connection.ConnectionController
import control.AutoLockController
import control.AutoLockTimeController
import control.LedController
import control.SecureModeController
import control.SoundController
import device.BleChannel
import device.BleChannelDevice
import u3.GeneralError
import eventlog.EventLogReadable
import app.device.ble.BleChannelHolder
import lock.AuraLock
import scan.AuraAdvertisedData
import setting.SystemSettingController
import system.SystemInfoReadable
import system.SystemStateReadable
import transport.AuraBleChannel

// Lock built from optional controllers; a call whose controller is missing
// returns a NOT_INITIALIZED failure instead of throwing.
data class PersistedStateCompositedAuraLock(
    private val id: String,
    private val type: DeviceType,
    private val bleAdvertisedDataFlow: gp.a_2<*>,
    private val bleAdvertisedData: AuraAdvertisedData?,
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

    override fun getId(): String {
        return id
    }

    override fun getType(): DeviceType {
        return type
    }

    /**
     * Only an AuraBleChannel is stored. Any other channel type, or a missing holder, is silently
     * ignored, so the device keeps whatever channel it had.
     */
    override fun setBleChannel(channel: BleChannel) {
        (channel as? AuraBleChannel)
            ?.let {
                bleChannelHolder?.channel = it
            }
    }

    override fun getBleAdvertisedDataFlow(): gp.a_2<*> {
        return bleAdvertisedDataFlow
    }

    override fun getBleAdvertisedData(): AdvertisedData? {
        return bleAdvertisedData
    }

    override suspend fun connect(): Result<Unit> {
        // Each fallback message starts with the name of the call, which tells apart failures that
        // share the NOT_INITIALIZED code.
        return connectionController?.connect() ?: Result.failureOf(GeneralError.NOT_INITIALIZED, "connect Not Initialize Exception")
    }

    override fun isPairable(): Boolean {
        // A missing pairableAccessible reads as "not pairable" rather than as an error, since this
        // call returns a plain Boolean with no failure path.
        return pairableAccessible?.isPairable() ?: false
    }

    override suspend fun disconnect(): Result<Unit> {
        // This goes through the same connectionController as connect, so a lock built without it
        // can neither connect nor disconnect.
        return connectionController?.disconnect() ?: Result.failureOf(GeneralError.NOT_INITIALIZED, "disconnect Not Initialize Exception")
    }

    override suspend fun readSystemInfo(): Result<SystemInfos> {
        return systemInfoReadable?.readSystemInfo() ?: Result.failureOf(GeneralError.NOT_INITIALIZED, "readSystemInfo Not Initialize Exception")
    }

    /**
     * The success value can only be null, because Nothing? has no other value; callers learn only
     * success or failure.
     */
    override suspend fun readSystemState(): Result<Nothing?> {
        return systemStateReadable?.readSystemState() ?: Result.failureOf(GeneralError.NOT_INITIALIZED, "readSystemState Not Initialize Exception")
    }

    override suspend fun readSystemSetting(): Result<SystemSettings> {
        return systemSettingController?.readSystemSetting() ?: Result.failureOf(GeneralError.NOT_INITIALIZED, "readSystemSetting Not Initialize Exception")
    }

    override suspend fun readCert(): Result<String> {
        return certController?.readCert() ?: Result.failureOf(GeneralError.NOT_INITIALIZED, "readCert Not Initialize Exception")
    }

    override suspend fun getRandomChallenge(): Result<String> {
        // The three challenge calls share one controller, so without
        // dataSymmetricChallengeController all three fail with NOT_INITIALIZED together.
        return dataSymmetricChallengeController?.getRandomChallenge() ?: Result.failureOf(GeneralError.NOT_INITIALIZED, "getRandomChallenge Not Initialize Exception")
    }

    override suspend fun verifyChallengeAnswer(answerChallenge: String): Result<Unit> {
        return dataSymmetricChallengeController?.verifyChallengeAnswer(answerChallenge) ?: Result.failureOf(GeneralError.NOT_INITIALIZED, "verifyChallengeAnswer Not Initialize Exception")
    }

    override suspend fun solveChallenge(secretUnlockSecretProof: String): Result<Unit> {
        return dataSymmetricChallengeController?.solveChallenge(secretUnlockSecretProof) ?: Result.failureOf(GeneralError.NOT_INITIALIZED, "solveChallenge Not Initialize Exception")
    }

    override suspend fun setAsAuthenticated(): Result<Unit> {
        // This uses authenStateController alone, so it can still succeed when the challenge
        // controller is missing.
        return authenStateController?.setAsAuthenticated() ?: Result.failureOf(GeneralError.NOT_INITIALIZED, "setAsAuthenticated Not Initialize Exception")
    }
}
