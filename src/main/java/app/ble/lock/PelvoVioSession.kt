/*
 * Implements a lock session for the UNITE model by forwarding its operations to the injected
 * controllers around one SecureBlePeripheral. Read calls return Result values, and successes are
 * mapped through UNITE-specific decoders. Key exchange, certificate, access-code and device-name
 * calls pass their arguments straight through. RFID uploads are returned as channel flows whose
 * elements are cast to Result<EncodeResult>.
 */
package app.ble.lock

import app.accesscode2.AccessCodePage
import ble.auth.AuthenticationStep
import channel.BleEventEmitter
import app.ble.channel.DuplexBleChannel
import app.ble.channel.ReadableBleChannel
import com.assaabloy.smartdevicekit.shared.entities.locks.shares.LockModels
import com.assaabloy.smartdevicekit.shared.entities.locks.shares.LockSpec
import connection.ConnectionEvents
import connection.ConnectionStateListener
import connection.GattEventListener
import app.rfid.flow.encodeChannelLambda
import app.rfid.flow.RfidEncodeJob
import gatt.GattCallbacks
import gatt.GattDataSource
import gatt.GattOperation
import app.device.HttpRequestClient
import crypto.keys.KeyMaterial
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.channelFlow
import kotlinx.coroutines.flow.map
import encoding.EncodeResult
import kotlinx.coroutines.flow.flowOf
import app.notification.AdvertisingData
import app.notification.NotificationSink
import operations.AuthenticationOperation
import operations.CertificateOperation
import operations.ChallengeOperation
import operations.DeviceNameOperation
import operations.LockInfoProvider
import operations.SessionOperation
import app.ble.channel.WritableBleChannel
import app.ble.session.BlePeripheralBase
import app.ble.session.PeripheralChannel
import app.ble.session.SecureBlePeripheral
import app.lock.encode.LockCommandFlowSource
import app.lock.encode.LockSession
import app.ble.decode2.LockDataDecoder
import app.ble.decode3.LockStateDecoders
import transport.DisconnectListener
import app.device.HttpRequester

internal class PelvoVioSession(
    private val blePeripheral: SecureBlePeripheral,
    gattConfig: LockCharacteristics,
    commandBuilder: CommandBuilder,
    private val welviRenController: CloudCertSender,
    private val dataSymmetricChallengeController: BleCardChannel,
    private val certController: WriteCommandSender,
    private val authenStateController: AuthenticationStep,
    private val secureChannelController: KeyAndSaltSender,
    private val accessCodePageController: BlePageWriter,
    private val systemInfoController: SystemInfoReader,
    private val systemSettingController: SystemSettingReader,
    private val systemStateController: SystemStateReader,
    private val latchController: BleCommandSender,
    private val eventLogRangeController: EventLogReader,
    private val ledController: ConfigCommandSender,
    private val rfidController: LockCommandFlowSource,
    private val rfidBlockListController: LockSession,
    private val autoLockTimeController: StatusCommandSender,
    private val deactivationController: BleCommandWriter,
    private val soundController: BleCommandSender2,
    private val secureModeController: BleCommandHandler
) : BlePeripheralBase(blePeripheral), app.ble.lock.LockSession, AuthenticationOperation, CertificateOperation, LockInfoProvider, DeviceNameOperation, SessionOperation, ConnectionEvents, ConnectionStateListener, DisconnectListener, GattOperation, GattEventListener, GattCallbacks, GattDataSource, BleEventEmitter, NotificationSink, DuplexBleChannel, ReadableBleChannel, WritableBleChannel {
    // Read from the peripheral on each call. advertisingData() and flow() both build on this.
    override fun getAdvertisingData(): AdvertisingData = blePeripheral.peripheralDevice

    override fun advertisingData(): AdvertisingData? = getAdvertisingData()

    // The snapshot is taken when flow() is called. The flow emits that one value and then
    // completes, so later advertising changes are not seen.
    override fun flow(): Flow<AdvertisingData?> = flowOf(advertisingData())

    // The spec is fixed to UNITE, and the decoders below also use UNITE whatever device is
    // connected.
    override fun getLockSpec(): LockSpec = LockModels.UNITE

    // Reads the system setting and decodes it with the UNITE data decoder. A failed read stays a
    // failure because Result.map only transforms success. An exception thrown by the decoder is
    // not caught by map.
    override suspend fun getSystemInfo(): Result<Any?> {
        return systemSettingController.readSystemSetting().map { LockDataDecoder.decode(LockModels.UNITE, it) }
    }

    // start and end are forwarded unchecked.
    override suspend fun getEventLogRange(start: Int, end: Int) = eventLogRangeController.readEventLogRange(start, end)

    // Same pattern as getSystemInfo, but using the lock-state decoder.
    override suspend fun getSystemState(): Result<Any?> {
        return systemStateController.readSystemState().map { LockStateDecoders.decodeLockState(LockModels.UNITE, it) }
    }

    // The raw reply is wrapped in RawBleFrame without decoding.
    override suspend fun getDeviceInfo() = systemInfoController.readSystemInfo().map { RawBleFrame(it) }

    override suspend fun clear() = dataSymmetricChallengeController.clear()

    override val peripheral: PeripheralChannel get() = blePeripheral

    // Commands and device names both go through the challenge controller, one as a challenge
    // exchange and the other as a signature exchange.
    override suspend fun sendSecureCommand(command: String) = dataSymmetricChallengeController.exchangeChallenge(command)

    override suspend fun sendDeviceName(deviceName: String) = dataSymmetricChallengeController.exchangeSignature(deviceName)

    // Copying into a KeyAndSalt places the nonce where the sender expects the signature. The IV is
    // dropped.
    override suspend fun sendKeyAndSalt(keyAndSalt: KeyMaterial) = secureChannelController.sendKeyAndSalt(app.ble.lock.KeyAndSalt(keyAndSalt.key, keyAndSalt.getSalt(), keyAndSalt.getNonce()))

    override suspend fun sendPartnerCertificate(certificate: String) = welviRenController.sendStringData(certificate)

    // The page index goes to writeAccessCode. setAccessCodePage sends a whole page through
    // writeCommandPacket on the same controller.
    override suspend fun getAccessCodePage(pageIndex: Int) = accessCodePageController.writeAccessCode(pageIndex)

    override suspend fun setAccessCodePage(page: AccessCodePage) = accessCodePageController.writeCommandPacket(page)

    // The encode job is built with the producer scope inside channelFlow. Note that header is
    // passed before signature. The cast checks only the Result class, not its type argument.
    override suspend fun uploadRfidCard(accessCodeId: String, pageData: ByteArray, signature: Int, header: String) =
        channelFlow<Any?> { RfidEncodeJob(this, rfidController, accessCodeId, pageData, header, signature) }.map { it as Result<EncodeResult> }

    // The latch state is requested by a sendCommand call that takes no arguments.
    override suspend fun getLatchState(): Result<Any?> = latchController.sendCommand()

    // Same shape as uploadRfidCard, but it runs encodeChannelLambda against the block-list
    // session.
    override suspend fun uploadRfidBlock(accessCodeId: String, pageData: ByteArray, signature: Int, header: String) =
        channelFlow<Any?> { encodeChannelLambda(rfidBlockListController, accessCodeId, pageData, header, signature) }.map { it as Result<EncodeResult> }

    // Pass-through with no decoding, unlike the system reads above.
    override suspend fun getAuthenState(): Result<Any?> = authenStateController.authenticate()

    override suspend fun getCertificate(): Result<Any?> = certController.readCertificate()
}
