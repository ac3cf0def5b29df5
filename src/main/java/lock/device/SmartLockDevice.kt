/*
 * Models one BLE smart lock. Each access interface it implements is met by forwarding a suspend
 * call to a controller passed into the constructor, so the class holds no protocol logic of its
 * own. The same blePeripheral queue is handed to BlePeripheralBase, exposed as the peripheral
 * channel and read once for keyStore, so all three rest on one connection. The lock model is fixed
 * at HALO_FINGERPRINT, and readSecureData decodes state bytes under that same model, so the two
 * must change together.
 */
package lock.device

import app.ble.decode3.LockStateDecoders
import app.ble.channel.DuplexBleChannel
import app.ble.channel.ReadableBleChannel
import app.ble.channel.WritableBleChannel
import app.ble.session.BlePeripheralBase
import app.ble.session.BleOperationQueue
import app.ble.session.PeripheralChannel
import storage.KeyStoreOwner
import ble.auth.CommandBuilder
import app.lock.encode.ReadOperation
import app.lock.encode.ReleaseOperation
import app.lock.encode.ResetOperation
import app.lock.encode.SystemInfoReader
import app.lock.encode.SystemSettingReader
import app.lock.encode.SystemStateReader
import app.lock.encode.CommandWriteOperation
import app.settings.ActivityDeliveryPassBinding
import app.notification.NotificationSink as NotificationSource
import session.LockSessionSource
import access.SystemSettingsAccess
import access.SystemInfoAccess
import access.SystemStateAccess
import access.AutoLockAccess
import operation.EventLogAccess
import ble4.BleWriteSession
import ble.auth.AuthenticationStep
import ble.auth.ChallengeStep
import ble.auth.CertificateStep
import ble.auth.GattCharacteristics
import ble.auth.BleLockConnection
import kotlinx.coroutines.flow.FlowCollector
import control.SecureModeController
import com.assaabloy.smartdevicekit.shared.entities.locks.shares.LockModels
import com.assaabloy.smartdevicekit.shared.entities.locks.shares.LockSpec
import operation.AuthenticationOperation
import operation.ChallengeOperation
import operation.SecureDataOperation

/**
 * BLE smart lock device that delegates each capability to its controller.
 */
internal class SmartLockDevice(
    // ===== Core dependencies (BlePeripheralBase dependencies) =====
    val blePeripheral: BleOperationQueue,
    
    // ===== BLE Characteristics =====
    gattConfig: GattCharacteristics,
    
    // ===== Command Builder =====
    commandBuilder: CommandBuilder,
    
    // ===== Capability Controllers =====
    val authenStateController: AuthenticationStep,
    val pairingIdentifyController: BleWriteSession,
    val certController: CertificateStep,
    val dataSymmetricChallengeController: ChallengeStep,
    val systemSettingController: SystemSettingReader,
    val systemInfoController: SystemInfoReader,
    val systemStateController: SystemStateReader,
    val soundController: CommandWriteOperation,
    val autoLockController: ReadOperation,
    val autoLockTimeController: ReleaseOperation,
    val eventLogController: BleLockConnection,
    val ledController: ActivityDeliveryPassBinding,
    val secureModeController: SecureModeController
) : BlePeripheralBase(blePeripheral), 
    KeyStoreOwner,
    DuplexBleChannel,
    SystemSettingsAccess,
    SystemInfoAccess,
    SystemStateAccess,
    AutoLockAccess,
    EventLogAccess,
    SecureDataOperation,
    AuthenticationOperation,
    ChallengeOperation,
    NotificationSource,
    WritableBleChannel,
    ReadableBleChannel,
    LockSessionSource {
    
    /**
     * Lock model of this device.
     */
    override fun getLockModel(): LockSpec =
        LockModels.HALO_FINGERPRINT

    /**
     * Returns the constructor's queue typed as PeripheralChannel; it is the same object given to
     * BlePeripheralBase, so base-class and direct access share one queue.
     */
    override val peripheral: PeripheralChannel get() = blePeripheral
    
    /**
     * Evaluated once at construction from the queue's peripheral connection; later reassignment of
     * that connection property is not reflected here.
     */
    val keyStore: FlowCollector<*> = blePeripheral.peripheral.connection
    
    /**
     * Passes straight through to the settings reader; the return type is inferred from
     * readSystemSetting.
     */
    override suspend fun getSystemSettings() =
        systemSettingController.readSystemSetting()
    
    /**
     * Passes straight through to the info reader; the return type is inferred from readSystemInfo.
     */
    override suspend fun getSystemInfo() =
        systemInfoController.readSystemInfo()
    
    /**
     * The model given to the decoder is hard-coded to match getLockModel; if that model changes
     * and this argument does not, state bytes are decoded under the wrong lock model.
     */
    override suspend fun readSecureData() =
        systemStateController.readSystemState().map { bytes ->
            LockStateDecoders.decodeLockState(
                LockModels.HALO_FINGERPRINT,
                bytes
            )
        }
    
    /**
     * Delegated to authenStateController; this class keeps no authentication state.
     */
    override suspend fun checkAuthenState() =
        authenStateController.authenticate()
    
    /**
     * The certificate request is delegated unchanged to certController.
     */
    override suspend fun fetchCertificate() =
        certController.requestCertificate()
    
    /**
     * runChallenge, exchangeChallenge and exchangeResponse all go to one challenge controller.
     */
    override suspend fun runChallenge() =
        dataSymmetricChallengeController.requestChallenge()
    
    /**
     * The challenge string is forwarded unchanged to sendChallenge.
     */
    override suspend fun exchangeChallenge(challenge: String) =
        dataSymmetricChallengeController.sendChallenge(challenge)
    
    /**
     * The response string is forwarded unchanged to sendResponse on the same controller as
     * sendChallenge.
     */
    override suspend fun exchangeResponse(response: String) =
        dataSymmetricChallengeController.sendResponse(response)
}
