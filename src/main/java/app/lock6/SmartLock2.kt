/*
 * Presents one lock peripheral through many lock, BLE channel and authentication interfaces by
 * passing each call to an injected controller and returning that controller's result. Certificate,
 * authentication and challenge calls go to their step controllers, and challenge and response
 * strings, whether typed or passed as Any?, all reach dataSymmetricChallengeController. Info and
 * setting reads are returned as they are, while state bytes are decoded against lockSpec. The
 * blePeripheral queue is shared by the base class, the peripheral property and gattClient.
 */
package app.lock6

import app.ble.channel.DuplexBleChannel
import app.ble.channel.ReadableBleChannel
import app.ble.channel.WritableBleChannel
import app.ble.decode3.LockStateDecoders
import app.ble.lock.AccessCommandSender
import app.ble.session.BleOperationQueue
import app.ble.session.BlePeripheralBase
import app.ble.session.PeripheralChannel
import app.ble2.BleEventSink
import device.BleDevice
import app.lock.encode.CommandWriteOperation
import app.lock.encode.PeripheralWriteOperation
import app.lock.encode.ReadOperation
import app.lock.encode.ReleaseOperation
import app.lock.encode.ResetOperation
import app.lock.encode.SystemInfoReader
import app.lock.encode.SystemSettingReader
import app.lock.encode.SystemStateReader
import app.notification.NotificationSink
import ble.LockAccess
import ble.LockControl
import system.SystemInfoReadable as LockInfo
import ble.LockSecurity
import systemsetting.SystemSettingController as LockSettings
import system.SystemStateReadable as LockState
import ble.auth.AuthenticationStep
import ble.auth.BleLockConnection
import ble.auth.CertificateStep
import ble.auth.ChallengeStep
import ble.auth.GattCharacteristics
import ble4.BleWriteSession
import com.assaabloy.smartdevicekit.shared.entities.locks.shares.LockModels
import com.assaabloy.smartdevicekit.shared.entities.locks.shares.LockSpec
import kotlinx.coroutines.flow.FlowCollector
import ble.operation.AuthenticationOperation
import ble.operation.CertificateOperation
import operations.ChallengeOperation
import operations.ResponseOperation

/**
 * blePeripheral goes both to BlePeripheralBase and to the peripheral override below, so the base
 * class and callers of peripheral work on the same queue.
 */
internal class SmartLock2(
    val blePeripheral: BleOperationQueue,
    gattConfig: GattCharacteristics,
    commandBuilder: FeatureFlagPanelUiEvent,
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
    val ledController: ResetOperation,
    val secureModeController: AccessCommandSender,
    val secureScreenController: PeripheralWriteOperation
) : BlePeripheralBase(blePeripheral),
    BleDevice,
    LockSettings,
    LockInfo,
    LockState,
    LockSecurity,
    LockControl,
    LockAccess,
    ResponseOperation,
    AuthenticationOperation,
    ChallengeOperation,
    CertificateOperation,
    DuplexBleChannel,
    NotificationSink,
    WritableBleChannel,
    ReadableBleChannel,
    BleEventSink,
    operation.AuthenticationOperation,
    operation.ChallengeOperation {

    /**
     * A getter with no backing field, so every call, and so each state decode, gets the same
     * model.
     */
    val lockSpec: LockModels
        get() = LockModels.HALO_TOUCHSCREEN

    override val peripheral: PeripheralChannel
        get() = blePeripheral
    /**
     * Read once when the object is built, from the queue's own peripheral connection; the star
     * projection means nothing can be emitted through it without a cast.
     */
    val gattClient: FlowCollector<*> = blePeripheral.peripheral.connection

    /**
     * Sends the nonce as a challenge and returns the controller's Result unchanged;
     * submitAuthentication does the same through sendResponse.
     */
    suspend fun requestAuthentication(nonceMessage: String): Result<Any?> {
        return dataSymmetricChallengeController.sendChallenge(nonceMessage)
    }

    suspend fun submitAuthentication(nonceMessage: String): Result<Any?> {
        return dataSymmetricChallengeController.sendResponse(nonceMessage)
    }

    override suspend fun readSystemInfo() = systemInfoController.readSystemInfo()

    override suspend fun readSystemSetting() = systemSettingController.readSystemSetting()

    /**
     * Only a successful read is decoded: map passes a failure through untouched, and an exception
     * thrown by the decoder propagates out of map instead of becoming a failed Result.
     */
    override suspend fun readSystemState(): Result<Any?> {
        return systemStateController.readSystemState()
            .map { bytes ->
                LockStateDecoders.decodeLockState(lockSpec, bytes)
            }
    }

    override suspend fun requestCertificate(): Result<Any?> {
        return certController.requestCertificate()
    }

    override suspend fun authenticate(): Result<Any?> {
        return authenStateController.authenticate()
    }

    override suspend fun requestChallenge(): Result<Any?> {
        return dataSymmetricChallengeController.requestChallenge()
    }

    /**
     * The cast throws ClassCastException for any non-String value, null included, before the
     * controller is reached; the Result is returned typed as Any?.
     */
    override suspend fun sendChallenge(response: Any?): Any? {
        return requestAuthentication(nonceMessage = response as String)
    }

    /**
     * Same cast rule as sendChallenge, routed to the controller's sendResponse.
     */
    override suspend fun sendResponse(response: Any?): Any? {
        return submitAuthentication(nonceMessage = response as String)
    }

    // The channel's authentication and challenge steps under the names that the Halo channels share.
    override suspend fun checkAuthenState() = authenticate()

    override suspend fun fetchCertificate() = requestCertificate()

    override suspend fun runChallenge() = requestChallenge()

    /**
     * Calls the controller directly, giving the same result as sendChallenge with a String but
     * without the cast.
     */
    override suspend fun exchangeChallenge(challenge: String) = dataSymmetricChallengeController.sendChallenge(challenge)

    override suspend fun exchangeResponse(response: String) = dataSymmetricChallengeController.sendResponse(response)
}
