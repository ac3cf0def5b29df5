package app.keys

import app.ble.channel.DuplexBleChannel
import app.ble.channel.ReadableBleChannel
import app.ble.channel.WritableBleChannel
import app.ble.decode3.LockStateDecoders
import app.ble.lock.AccessCommandSender
import app.ble.session.BleOperationQueue
import app.ble.session.BlePeripheralBase
import app.ble.session.PeripheralChannel
import app.ble2.BleEventSource
import app.device.ble.DeviceInfo
import app.lock.encode.CommandWriteOperation
import app.lock.encode.ReadOperation
import app.lock.encode.ReleaseOperation
import app.lock.encode.ResetOperation
import app.lock.encode.SystemInfoReader
import app.lock.encode.SystemSettingReader
import app.lock.encode.SystemStateReader
import app.notification.NotificationSource
import auth.AuthenticateOperation
import auth.AuthenticationOperation
import auth.CertificateOperation
import auth.ChallengeOperation
import ble.auth.AuthenticationStep
import ble.auth.BleLockConnection
import ble.auth.CertificateStep
import ble.auth.ChallengeStep
import ble.auth.GattCharacteristics
import ble4.BleWriteSession
import com.assaabloy.smartdevicekit.shared.entities.locks.shares.LockModels
import com.assaabloy.smartdevicekit.shared.entities.locks.shares.LockSpec
import events.EventStream
import operations.PeripheralOperation
import operations.SoundOperation
import operations.SystemInfoOperation
import operations.SystemSettingsOperation
import operations.SystemStateOperation

/**
 * Each operation delegates to one injected controller, and the lock model is fixed to AURA.
 * Unrelated names map to controller types, for example `soundController` is a
 * `CommandWriteOperation`.
 */
class LockDevice(
    val blePeripheral: BleOperationQueue,
    gattConfig: GattCharacteristics,
    commandBuilder: KeyBytesProvider,

    val authenStateController: AuthenticationStep,
    val pairingIdentifyController: BleWriteSession,
    val certController: CertificateStep,
    val dataSymmetricChallengeController: ChallengeStep,
    val systemSettingController:SystemSettingReader,
    val systemInfoController:SystemInfoReader,
    val systemStateController:SystemStateReader,
    val soundController:CommandWriteOperation,
    val autoLockController:ReadOperation,
    val autoLockTimeController:ReleaseOperation,
    val eventLogController:BleLockConnection,
    val ledController:ResetOperation,
    val secureModeController:AccessCommandSender
):BlePeripheralBase(blePeripheral), DeviceInfo, SystemSettingsOperation, SystemInfoOperation,
    SystemStateOperation, SoundOperation, PeripheralOperation,AuthenticateOperation,AuthenticationOperation,ChallengeOperation, CertificateOperation, DuplexBleChannel,NotificationSource,WritableBleChannel,ReadableBleChannel,BleEventSource
{

    // A code goes through `exchangeChallenge`, not `exchangeResponse`.
    override suspend fun authenticateWithCode(code:String): Result<Any?> {
        return dataSymmetricChallengeController.exchangeChallenge(code)
    }

    // A key goes through `exchangeResponse`.
    override suspend fun authenticateWithKey(key: String): Result<Any?> {
        return dataSymmetricChallengeController.exchangeResponse(key)
    }

    override suspend fun readSystemSettings(): Result<Any?> {
        return systemSettingController.readSystemSetting()
    }
    // Returns the same queue given to the base class.
    override val peripheral: PeripheralChannel
        get() = blePeripheral


    override suspend fun getCertificate(): Result<Any?> {
        return certController.requestCertificate()
    }

    override suspend fun getAuthenState(): Result<Any?> {
        return authenStateController.authenticate()
    }

    override suspend fun readSharedData(): Result<Any?> {
        val response = systemStateController.readSystemState()
        // The raw state is decoded with the AURA model. `Result.map` passes a failure through
        // unchanged, but an exception thrown by the decoder propagates instead of becoming a
        // failed Result.
        return response.map { state -> LockStateDecoders.decodeLockState(LockModels.AURA, state) }
    }

    override suspend fun getChallengeState(): Result<Any?> {
        return dataSymmetricChallengeController.requestChallenge()
    }

    override suspend fun getSystemInfo(): Result<Any?> {
        return systemInfoController.readSystemInfo()
    }

    // The stream is taken once, at construction, from the queue's connection.
    override val eventStream: EventStream = blePeripheral.connection.eventStream()

    // Must match the model used for decoding in `readSharedData`.
    override val lockModel: LockSpec = LockModels.AURA

}
