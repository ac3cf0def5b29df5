/*
 * Presents one smart lock peripheral through many lock-access interfaces by forwarding each call
 * to a step or reader object passed into the constructor. Authentication, certificate and
 * challenge calls go to their steps. Settings, info and state reads go to their readers, and state
 * replies are decoded into a lock state report. Several methods are aliases for one step, so
 * callers may use either name.
 */
package ble2

import ble.auth.AuthenticationStep
import ble.auth.BleLockConnection
import ble.auth.CertificateStep
import ble.auth.ChallengeStep
import ble.auth.GattCharacteristics
import ble.AuthenticationProvider
import ble.DecryptionProvider
import access.SystemSettingsAccess as SettingsProvider
import access.SystemStateAccess as StateProvider
import access.SystemInfoAccess as SystemInfoProvider
import ble4.BleWriteSession
import app.ble.channel.DuplexBleChannel
import app.ble.channel.ReadableBleChannel
import app.ble.channel.WritableBleChannel
import com.assaabloy.smartdevicekit.shared.entities.locks.shares.LockModels
import com.assaabloy.smartdevicekit.shared.entities.locks.shares.LockSpec
import connection.GattSession
import app.ble.decode3.LockStateDecoders
import device.LockDeviceListener
import app.lock.encode.CommandWriteOperation
import app.lock.encode.ReadOperation
import app.lock.encode.ReleaseOperation
import app.lock.encode.ResetOperation
import app.lock.encode.SystemInfoReader
import app.lock.encode.SystemSettingReader
import app.lock.encode.SystemStateReader
import gatt.GattSessionProvider
import app.ble.lock.AccessCommandSender
import app.notification.NotificationSink as NotificationListener
import ble.auth.CommandBuilder as FeatureFlagPanelUiEvent
import operation.AuthenticationOperation
import operation.CertificateOperation
import operation.ChallengeOperation
import operation.KeyExchangeOperation
import app.ble.session.BleOperationQueue
import app.ble.session.BlePeripheralBase
import app.ble.session.PeripheralChannel

/**
 * Holds the operation queue, which is also handed to BlePeripheralBase, and the per-feature steps
 * and readers. Its methods return the Results of those objects unchanged, except
 * readDecryptedData, which decodes the reply.
 */
internal class SmartLockDevice(
    val blePeripheral: BleOperationQueue,
    gattConfig: GattCharacteristics,
    commandBuilder: FeatureFlagPanelUiEvent,
    authenStateController: AuthenticationStep,
    pairingIdentifyController: BleWriteSession,
    certController: CertificateStep,
    dataSymmetricChallengeController: ChallengeStep,
    systemSettingController: SystemSettingReader,
    systemInfoController: SystemInfoReader,
    systemStateController: SystemStateReader,
    soundController: CommandWriteOperation,
    autoLockController: ReadOperation,
    autoLockTimeController: ReleaseOperation,
    eventLogController: BleLockConnection,
    ledController: ResetOperation,
    secureModeController: AccessCommandSender,
) : GattSessionProvider, SystemInfoProvider, BlePeripheralBase(blePeripheral),
        LockDeviceListener,
    AuthenticationProvider,
    SettingsProvider,
    StateProvider,
    DecryptionProvider,
    KeyExchangeOperation,
    AuthenticationOperation,
    ChallengeOperation,
    CertificateOperation,
    DuplexBleChannel,
    NotificationListener,
    WritableBleChannel,
    ReadableBleChannel {

    /**
     * Constructor objects are republished as public vals, so outside code can reach the same step
     * and reader instances that these methods use.
     */
    val authenStateController: AuthenticationStep = authenStateController
    val pairingIdentifyController: BleWriteSession = pairingIdentifyController
    val certController: CertificateStep = certController
    val dataSymmetricChallengeController = dataSymmetricChallengeController
    val systemSettingController = systemSettingController
    val systemInfoController = systemInfoController
    val systemStateController = systemStateController
    val soundController: CommandWriteOperation = soundController
    val autoLockController: ReadOperation = autoLockController
    val autoLockTimeController = autoLockTimeController
    val eventLogController = eventLogController
    val ledController = ledController
    val secureModeController = secureModeController

    /**
     * Read once at construction and kept as that object, so a connection object the peripheral
     * exposes later is not picked up here.
     */
    override val gattSession: GattSession = blePeripheral.peripheral.connection

    override suspend fun getCertificate(): Result<Any?> {
        return certController.requestCertificate()
    }

    override suspend fun getAuthenState(): Result<Any?> {
        return authenStateController.authenticate()
    }

    /**
     * Both challenge directions go through the same challenge step, which the Any-typed and
     * exchange variants below also call.
     */
    suspend fun requestChallenge(input: String): Result<Any?> {
        return dataSymmetricChallengeController.sendChallenge(input)
    }

    suspend fun requestResponse(input: String): Result<Any?> {
        return dataSymmetricChallengeController.sendResponse(input)
    }

    /**
     * Fixed to the keypad model whatever device is connected; readDecryptedData decodes with the
     * same model.
     */
    override val lockModel: LockSpec
        get() = LockModels.HALO_KEYPAD

    override suspend fun getSystemSettings(): Result<Any?> {
        return systemSettingController.readSystemSetting()
    }

    /**
     * The input is cast to String before forwarding, so a null or non-String input throws at the
     * cast rather than yielding a failed Result.
     */
    override suspend fun requestChallengeAny(input: Any?): Result<Any?> {
        return requestChallenge(input as String)
    }

    override suspend fun requestResponseAny(input: Any?): Result<Any?> {
        return requestResponse(input as String)
    }

    /**
     * Reads the raw lock state through the state reader and decodes it, so callers get a lock
     * state report rather than the raw reply.
     */
    override suspend fun readDecryptedData(): Result<Any?> {
        val bleDataResult  = systemStateController.readSystemState()
        // getOrThrow cannot throw here because success was just checked, but an exception from
        // decodeLockState is not caught and leaves this call.
        return if (bleDataResult.isSuccess) {
            val bleData = bleDataResult.getOrThrow()
            val masterLockModel = LockModels.HALO_KEYPAD
            val lockStateReport = LockStateDecoders.decodeLockState(masterLockModel, bleData)
            Result.success(lockStateReport)
        } else {
            // A failed read is passed back as the same Result, keeping its exception for the
            // caller.
            bleDataResult
        }
    }

    override suspend fun getSystemInfo(): Result<Any?> {
        return systemInfoController.readSystemInfo()
    }

    /**
     * Starts the challenge exchange with the step's no-argument request; runChallenge is an alias
     * for this.
     */
    override suspend fun fetchSymmetricKey(): Result<Any?> {
        return dataSymmetricChallengeController.requestChallenge()
    }

    /**
     * Returns the same queue given to the constructor, typed as a PeripheralChannel.
     */
    override val peripheral: PeripheralChannel
        get() = blePeripheral

    // The channel's authentication and challenge steps, as the fingerprint lock's channel gives them.
    override suspend fun checkAuthenState() = getAuthenState()

    /**
     * Alias of getCertificate, so both names reach the certificate step.
     */
    override suspend fun fetchCertificate() = getCertificate()

    override suspend fun runChallenge() = fetchSymmetricKey()

    /**
     * Same call as requestChallenge, but typed as String, so no cast is needed.
     */
    override suspend fun exchangeChallenge(challenge: String) = dataSymmetricChallengeController.sendChallenge(challenge)

    override suspend fun exchangeResponse(response: String) = dataSymmetricChallengeController.sendResponse(response)
}
