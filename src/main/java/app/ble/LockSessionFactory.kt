/*
 * Turns a BLE scan result into a lock object for one of five lock models, or returns null when no
 * supported advertisement is found. createSession parses the manufacturer data into candidate
 * advertisements and keeps the first supported one. It then branches on that one's lock model to
 * wire a connection, a queue or secure peripheral, and a set of command and reader helpers that
 * all share one channel and one key or message source. The Aura and Halo branches build a new
 * connection on every call. Unite connections are cached in the shared sessions map by
 * advertisement id and are updated in place on later scans.
 */
package app.ble

import android.content.Context
import ble.auth.AuthenticationStep
import ble.auth.BleLockConnection
import ble.auth.CertificateStep
import ble.auth.ChallengeStep
import ble.auth.GattCharacteristics
import ble.auth.HaloV2BleAdvertisement
import no.nordicsemi.android.support.v18.scanner.ScanResult
import com.assaabloy.smartdevicekit.shared.entities.locks.shares.LockModels
import app.crypto.MessageCipher
import app.lock.encode.CommandWriteOperation
import app.lock.encode.LockCommandFlowSource
import app.lock.encode.LockSession
import app.lock.encode.PeripheralWriteOperation
import app.lock.encode.ReadOperation
import app.lock.encode.ReleaseOperation
import app.lock.encode.ResetOperation
import app.lock.encode.SystemInfoReader
import app.lock.encode.SystemSettingReader
import app.lock.encode.SystemStateReader
import app.keys.KeyBytesProvider as FingerprintKeyBytesProvider
import lock.device.SmartLockDevice
import java.util.Date
import java.util.concurrent.ConcurrentHashMap
import app.keys.KeyBytesProvider as KeypadKeyBytesProvider
import ble2.SmartLockDevice as KeypadLockDevice
import app.keys.KeyBytesProvider
import app.keys.LockDevice
import kotlinx.coroutines.Dispatchers
import app.ble.lock.AccessCommandSender
import app.ble.lock.BleCardChannel
import app.ble.lock.BleCommandHandler
import app.ble.lock.BleCommandSender
import app.ble.lock.BleCommandSender2
import app.ble.lock.BleCommandWriter
import app.ble.lock.BlePageWriter
import app.ble.lock.CloudCertSender
import app.ble.lock.CommandBuilder
import app.ble.lock.ConfigCommandSender
import app.ble.lock.EventLogReader
import app.ble.lock.KeyAndSaltSender
import app.ble.lock.LockCharacteristics
import app.ble.lock.StatusCommandSender
import app.ble.lock.PelvoVioSession as UnitLock
import app.ble.lock.UniteAdvertisementData
import app.ble.lock.SystemInfoReader as UniteSystemInfoReader
import app.ble.lock.SystemSettingReader as UniteSystemSettingReader
import app.ble.lock.SystemStateReader as UniteSystemStateReader
import app.ble.lock.WriteCommandSender
import logging.Logger
import security.SecurityStore
import app.ble.session.BleOperationQueue
import app.ble.session.BlePeripheralBase
import app.ble.session.PeripheralChannel
import app.ble.session.SecureBlePeripheral
import app.state.DeviceTimeProvider
import app.lock6.SmartLock2
import app.keys.KeyBytesProvider as TouchscreenKeyBytesProvider
import app.ble.BleGattManager as AutoLockController
import ble4.BleWriteSession

/**
 * As an object, its sessions map is a single process-wide instance shared by every createSession
 * call, and being a ConcurrentHashMap it can be read and written by concurrent calls without
 * external locking.
 */
object LockSessionFactory {
    // Unite connections are kept per lock id so they survive new scan results
    val sessions: ConcurrentHashMap<String,GattOperation> =
        ConcurrentHashMap<String, GattOperation>()
    /**
     * Returns null both when no advertisement is supported and when the model has no branch.
     * connectTimeout reaches every connection. gattRetryCount, gattRetryDelayMs, securityStore and
     * deviceTimeProvider are used only by the Unite branch.
     */
    fun createSession(context: Context, scanResult: ScanResult, securityStore: SecurityStore, deviceTimeProvider: DeviceTimeProvider,
        connectTimeout: Long?, gattRetryCount: Int, gattRetryDelayMs: Long ): BlePeripheralBase? {
        // The same manufacturer data is parsed twice, once as a Unite advertisement and once as a
        // HaloV2 one, and firstOrNull keeps the first candidate whose isSupported() is true, so
        // the Unite parse wins when both accept the data. If the scan record or its manufacturer
        // data is null, the list is empty, firstOrNull yields null and the function returns null
        // before any connection is built. A device with no name gets an empty string.
        val advertisement = (scanResult.scanRecord?.manufacturerSpecificData?.let { manufacturerData ->
            listOf(UniteAdvertisementData(
                deviceName = scanResult.device.name ?: "",
                rssi = scanResult.rssi,
                timestamp = Date(),
                manufacturerData = manufacturerData),
                HaloV2BleAdvertisement(advertisedName = scanResult.device.name ?: "",
                txPower = scanResult.rssi,
                discoveryTimestamp = Date(),
                manufacturerSpecificData = manufacturerData))
        } ?: emptyList()).firstOrNull { it.isSupported() } ?: return null

        // The chosen advertisement's lockModel selects the wiring and is also passed on to the
        // settings and info readers and to BleLockConnection.
        return when (advertisement.lockModel) {
            // Every helper below receives the same sendQueue, characteristics and keyProvider, so
            // all GATT traffic for this lock runs through one queue and one key source. The
            // arguments are positional, so their order must match the LockDevice constructor.
            LockModels.AURA -> {
                // A new characteristics set is built per call, and nothing in this branch is
                // cached, so a second scan of the same lock yields an independent connection.
                val characteristics = GattCharacteristics()
                val keyProvider = KeyBytesProvider()
                val controller = AutoLockController(context)
                // Built without the retry arguments, so the caller's gattRetryCount and
                // gattRetryDelayMs do not apply to this connection.
                val gattOp = GattOperation(scanResult.device, controller, advertisement, connectTimeout)
                // The queue wraps the connection and runs on Dispatchers.IO, and the helpers are
                // handed only the queue, never gattOp itself.
                val sendQueue = BleOperationQueue(gattOp, Dispatchers.IO)
                LockDevice(
                    sendQueue,
                    characteristics,
                    keyProvider,
                    AuthenticationStep(sendQueue, characteristics.authentication, characteristics.commandTx, keyProvider),
                    BleWriteSession(sendQueue, characteristics.identify, keyProvider),
                    CertificateStep(sendQueue, characteristics.commandTx, characteristics.authentication, keyProvider),
                    ChallengeStep(sendQueue, characteristics.authentication, characteristics.commandTx, keyProvider),
                    SystemSettingReader(sendQueue, characteristics.systemSetting, advertisement.lockModel),
                    SystemInfoReader(sendQueue, characteristics.systemInfo, advertisement.lockModel),
                    SystemStateReader(sendQueue, characteristics.systemState),
                    CommandWriteOperation(sendQueue, characteristics.commandTx, keyProvider),
                    ReadOperation(sendQueue, characteristics.commandTx, keyProvider),
                    ReleaseOperation(sendQueue, characteristics.commandTx, keyProvider),
                    BleLockConnection(sendQueue,characteristics.commandTx,characteristics.authentication,keyProvider,advertisement.lockModel,
                        characteristics.eventLog
                    ),
                    ResetOperation(sendQueue, characteristics.commandTx, keyProvider),
                    AccessCommandSender(sendQueue,characteristics.commandTx,keyProvider),
                )
            }

            // Same wiring as the Aura branch, differing only in the key provider alias and the
            // KeypadLockDevice result type.
            LockModels.HALO_KEYPAD -> {
                val characteristics = GattCharacteristics()
                // KeypadKeyBytesProvider is an import alias of app.keys.KeyBytesProvider, so this
                // constructs the same class as the Aura branch.
                val keyProvider = KeypadKeyBytesProvider()
                val controller = AutoLockController(context)
                val gattOp = GattOperation(scanResult.device, controller, advertisement, connectTimeout)
                val sendQueue = BleOperationQueue(gattOp, Dispatchers.IO)
                KeypadLockDevice(
                    sendQueue,
                    characteristics,
                    keyProvider,
                    AuthenticationStep(sendQueue, characteristics.authentication, characteristics.commandTx, keyProvider),
                    BleWriteSession(sendQueue, characteristics.identify, keyProvider),
                    CertificateStep(sendQueue, characteristics.commandTx, characteristics.authentication, keyProvider),
                    ChallengeStep(sendQueue, characteristics.authentication, characteristics.commandTx, keyProvider),
                    SystemSettingReader(sendQueue, characteristics.systemSetting, advertisement.lockModel),
                    SystemInfoReader(sendQueue, characteristics.systemInfo, advertisement.lockModel),
                    SystemStateReader(sendQueue, characteristics.systemState),
                    CommandWriteOperation(sendQueue, characteristics.commandTx, keyProvider),
                    ReadOperation(sendQueue, characteristics.commandTx, keyProvider),
                    ReleaseOperation(sendQueue, characteristics.commandTx, keyProvider),
                    BleLockConnection(sendQueue, characteristics.commandTx, characteristics.authentication,keyProvider, advertisement.lockModel,
                        characteristics.eventLog),
                    ResetOperation(sendQueue, characteristics.commandTx, keyProvider),
                    AccessCommandSender(sendQueue,characteristics.commandTx,keyProvider)
                )
            }

            // Same wiring again. This is the only one of the four queue-based devices that also
            // receives a PeripheralWriteOperation, passed as the last argument.
            LockModels.HALO_TOUCHSCREEN -> {
                val characteristics = GattCharacteristics()
                val keyProvider = TouchscreenKeyBytesProvider()
                val controller = AutoLockController(context)
                val gattOp = GattOperation(scanResult.device, controller, advertisement, connectTimeout)
                val sendQueue = BleOperationQueue(gattOp, Dispatchers.IO)
                SmartLock2(
                    sendQueue,
                    characteristics,
                    keyProvider,
                    AuthenticationStep(sendQueue, characteristics.authentication, characteristics.commandTx, keyProvider),
                    BleWriteSession(sendQueue, characteristics.identify, keyProvider),
                    CertificateStep(sendQueue, characteristics.commandTx, characteristics.authentication, keyProvider),
                    ChallengeStep(sendQueue, characteristics.authentication, characteristics.commandTx, keyProvider),
                    SystemSettingReader(sendQueue, characteristics.systemSetting, advertisement.lockModel),
                    SystemInfoReader(sendQueue, characteristics.systemInfo, advertisement.lockModel),
                    SystemStateReader(sendQueue, characteristics.systemState),
                    CommandWriteOperation(sendQueue, characteristics.commandTx, keyProvider),
                    ReadOperation(sendQueue, characteristics.commandTx, keyProvider),
                    ReleaseOperation(sendQueue, characteristics.commandTx, keyProvider),
                    BleLockConnection(sendQueue, characteristics.commandTx, characteristics.authentication,keyProvider, advertisement.lockModel,
                        characteristics.eventLog),
                    ResetOperation(sendQueue, characteristics.commandTx, keyProvider),
                    AccessCommandSender(sendQueue,characteristics.commandTx,keyProvider),
                    PeripheralWriteOperation(sendQueue,
                        characteristics.commandTx,
                        keyProvider)
                )
            }
            // Apart from the FingerprintKeyBytesProvider alias and the SmartLockDevice result
            // type, this matches the Aura wiring.
            LockModels.HALO_FINGERPRINT -> {
                val characteristics = GattCharacteristics()
                val keyProvider = FingerprintKeyBytesProvider()
                val controller = AutoLockController(context)
                val gattOp = GattOperation(scanResult.device, controller, advertisement, connectTimeout)
                val sendQueue = BleOperationQueue(gattOp, Dispatchers.IO)
                SmartLockDevice(
                    sendQueue,
                    characteristics,
                    keyProvider,
                    AuthenticationStep(sendQueue, characteristics.authentication, characteristics.commandTx, keyProvider),
                    BleWriteSession(sendQueue, characteristics.identify, keyProvider),
                    CertificateStep(sendQueue, characteristics.commandTx, characteristics.authentication, keyProvider),
                    ChallengeStep(sendQueue, characteristics.authentication, characteristics.commandTx, keyProvider),
                    SystemSettingReader(sendQueue, characteristics.systemSetting, advertisement.lockModel),
                    SystemInfoReader(sendQueue, characteristics.systemInfo, advertisement.lockModel),
                    SystemStateReader(sendQueue, characteristics.systemState),
                    CommandWriteOperation(sendQueue, characteristics.commandTx, keyProvider),
                    ReadOperation(sendQueue, characteristics.commandTx, keyProvider),
                    ReleaseOperation(sendQueue, characteristics.commandTx, keyProvider),
                    BleLockConnection(sendQueue, characteristics.commandTx, characteristics.authentication,keyProvider, advertisement.lockModel,
                        characteristics.eventLog),
                    ResetOperation(sendQueue, characteristics.commandTx, keyProvider),
                    AccessCommandSender(sendQueue,characteristics.commandTx,keyProvider)
                )
            }
            // Unite locks use a SecureBlePeripheral built over a cached connection instead of a
            // BleOperationQueue, and they reuse one connection per advertisement id across calls.
            LockModels.UNITE -> {
                //get keys from Security Store
                val keys = MessageCipher(securityStore)

                // LockCharacteristics is a different characteristics type from the
                // GattCharacteristics used by the other branches.
                val characteristics = LockCharacteristics()

                // One CommandBuilder over the MessageCipher is shared by the secure peripheral and
                // every Unite helper, so all of them encode through the same cipher built from
                // securityStore.
                val messageBuilder = CommandBuilder(keys)

                // There are three cases. With no entry, a connection is created and stored. With
                // an entry whose address differs from this scan, the entry is kept but given the
                // new device. With an entry at the same address, nothing changes. For example, if
                // id X is first seen at address A, a new GattOperation is stored; a later scan of
                // X from address B logs "MAC address changed: A -> B" and calls setDevice(B) on
                // that same object.
                if (sessions[advertisement.id] == null){
                    // computeIfAbsent inserts atomically, so if two calls pass the null check at
                    // once, only one connection is stored for the id.
                    sessions.computeIfAbsent(advertisement.id) {
                        val controller = AutoLockController(context)
                        // Only this connection receives gattRetryCount and gattRetryDelayMs.
                        // Because it is cached, later calls with different retry values do not
                        // change it.
                        GattOperation(scanResult.device, controller, advertisement, connectTimeout, gattRetryCount, gattRetryDelayMs)
                    }
                  }else if(sessions[advertisement.id]?.getAddress() != scanResult.device.address){
                      // The change is logged as an error, but the cached connection is reused
                      // rather than discarded.
                      Logger.error("MAC address changed: ${sessions[advertisement.id]?.getAddress()} -> ${scanResult.device.address}")
                    // The cached object is updated rather than replaced, so any
                    // SecureBlePeripheral built earlier around it still refers to the same
                    // instance.
                    sessions[advertisement.id]?.setDevice(scanResult.device)
                }
                // This runs on every call, including the first, so the cached connection always
                // carries the advertisement from the latest scan.
                sessions[advertisement.id]?.setAdvertisingData(advertisement)
                // A new secure peripheral is built on each call around the cached connection, and
                // the !! relies on the entry ensured by the branch above. messageBuilder fills two
                // separate constructor parameters with the same object.
                val secureBlePeripheral = SecureBlePeripheral(
                    sessions[advertisement.id]!! as PeripheralChannel,
                    Dispatchers.IO,
                    characteristics.authentication,
                    characteristics.commandTx,
                    keys,
                    securityStore,
                    deviceTimeProvider,
                    messageBuilder,
                    messageBuilder)
                // Every Unite helper shares secureBlePeripheral and messageBuilder, so commands,
                // reads and event-log fetches all go through the one channel. The accessCode
                // characteristic reaches only LockCommandFlowSource and LockSession, and the lock
                // model reaches those two plus EventLogReader. A new UnitLock is returned on each
                // call even though its connection is reused.
                UnitLock(
                    secureBlePeripheral,
                    characteristics,
                    messageBuilder,
                    CloudCertSender(secureBlePeripheral, characteristics.commandTx,characteristics.authentication, messageBuilder),
                    BleCardChannel(secureBlePeripheral,characteristics.authentication,characteristics.commandTx, messageBuilder),
                    WriteCommandSender(secureBlePeripheral,characteristics.commandTx, characteristics.authentication, messageBuilder),
                    AuthenticationStep(secureBlePeripheral, characteristics.authentication, characteristics.commandTx, messageBuilder),
                    KeyAndSaltSender(secureBlePeripheral,characteristics.authentication, characteristics.commandTx, messageBuilder),
                    BlePageWriter(secureBlePeripheral, characteristics.commandTx, messageBuilder),
                    UniteSystemInfoReader(secureBlePeripheral, characteristics.systemInfo),
                    UniteSystemSettingReader(secureBlePeripheral, characteristics.systemSetting),
                    UniteSystemStateReader(secureBlePeripheral, characteristics.systemState),
                    BleCommandSender(secureBlePeripheral,  characteristics.commandTx, messageBuilder),
                    EventLogReader(secureBlePeripheral,characteristics.commandTx, characteristics.authentication, messageBuilder, advertisement.lockModel, characteristics.eventLog),
                    ConfigCommandSender(secureBlePeripheral,characteristics.commandTx, messageBuilder),
                    LockCommandFlowSource(
                        advertisement.lockModel,
                        secureBlePeripheral,
                        characteristics.commandTx,
                        characteristics.accessCode,
                        messageBuilder),
                    LockSession(
                        advertisement.lockModel,
                        secureBlePeripheral,
                        characteristics.commandTx,
                        characteristics.accessCode,
                        messageBuilder),
                    StatusCommandSender(secureBlePeripheral,characteristics.commandTx, messageBuilder),
                    BleCommandWriter(secureBlePeripheral,characteristics.commandTx, messageBuilder),
                    BleCommandSender2(secureBlePeripheral,characteristics.commandTx, messageBuilder),
                    BleCommandHandler(secureBlePeripheral,characteristics.commandTx, messageBuilder))
            }
            else -> null
        }
    }
}
