/*
 * Adapts one lock peripheral to many BLE, authentication, challenge, certificate and system
 * interfaces by forwarding each suspend call to a controller object given in the constructor and
 * returning its Result as is. The one exception is readSystemState, which turns the raw bytes it
 * gets back into a decoded lock state for the LockModels.AURA model. The operation queue given
 * first is shared: it goes to the base class, is exposed as peripheral, and its connection becomes
 * eventStream.
 */
package app.keys

import app.ble.channel.DuplexBleChannel
import app.ble.channel.ReadableBleChannel
import app.ble.channel.WritableBleChannel
import app.ble.decode3.LockStateDecoders
import app.ble.lock.AccessCommandSender
import app.ble.session.BleOperationQueue
import app.ble.session.BlePeripheralBase
import app.ble.session.PeripheralChannel
import app.ble2.BleEventSink as BleEventSource
import ble.LockAccess as DeviceInfo
import app.lock.encode.CommandWriteOperation
import app.lock.encode.ReadOperation
import app.lock.encode.ReleaseOperation
import app.lock.encode.ResetOperation
import app.lock.encode.SystemInfoReader
import app.lock.encode.SystemSettingReader
import app.lock.encode.SystemStateReader
import app.notification.NotificationSink as NotificationSource
import operations.ResponseOperation as AuthenticateOperation
import ble.operation.AuthenticationOperation
import ble.operation.CertificateOperation
import operations.ChallengeOperation
import ble.auth.AuthenticationStep
import ble.auth.BleLockConnection
import ble.auth.CertificateStep
import ble.auth.ChallengeStep
import ble.auth.GattCharacteristics
import ble4.BleWriteSession
import com.assaabloy.smartdevicekit.shared.entities.locks.shares.LockModels
import com.assaabloy.smartdevicekit.shared.entities.locks.shares.LockSpec
import kotlinx.coroutines.flow.FlowCollector
import ble.LockControl as PeripheralOperation
import ble.LockSecurity as SoundOperation
import system.SystemInfoReadable as SystemInfoOperation
import systemsetting.SystemSettingController as SystemSettingsOperation
import system.SystemStateReadable as SystemStateOperation

/**
 * Only the parameters marked val become properties; each override below calls one of them and
 * keeps no state of its own.
 */
internal class LockDevice(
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

    // A code goes through `sendChallenge`, not `sendResponse`.
    override suspend fun sendChallenge(code: Any?): Result<Any?> {
        // The cast throws if code is null or not a String, so a wrong argument makes the call
        // throw instead of returning a failure Result.
        return dataSymmetricChallengeController.sendChallenge(code as String)
    }

    // A key goes through `sendResponse`.
    override suspend fun sendResponse(key: Any?): Result<Any?> {
        // Uses the same controller as sendChallenge and requestChallenge; key must likewise be a
        // non-null String or the cast throws.
        return dataSymmetricChallengeController.sendResponse(key as String)
    }

    override suspend fun readSystemSetting(): Result<Any?> {
        return systemSettingController.readSystemSetting()
    }
    // Returns the same queue that was handed to the base class, so both work on one peripheral.
    override val peripheral: PeripheralChannel
        get() = blePeripheral


    override suspend fun requestCertificate(): Result<Any?> {
        return certController.requestCertificate()
    }

    override suspend fun authenticate(): Result<Any?> {
        return authenStateController.authenticate()
    }

    override suspend fun readSystemState(): Result<Any?> {
        val response = systemStateController.readSystemState()
        // map runs only on success, so a failure Result passes through undecoded; map does not
        // catch, so a failed cast or decode throws out of this call. The model is fixed to AURA,
        // matching lockModel.
        return response.map { state -> LockStateDecoders.decodeLockState(LockModels.AURA, state as ByteArray) }
    }

    override suspend fun requestChallenge(): Result<Any?> {
        return dataSymmetricChallengeController.requestChallenge()
    }

    override suspend fun readSystemInfo(): Result<Any?> {
        return systemInfoController.readSystemInfo()
    }

    // Read once at construction; the property keeps that reference rather than reading the
    // connection again.
    val eventStream: FlowCollector<*> = blePeripheral.peripheral.connection

    val lockModel: LockSpec = LockModels.AURA

}
