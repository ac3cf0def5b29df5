package testing

import app.ble.session.PeripheralChannel
import app.ble.session.SessionConnectionObserver
import app.notification.AdvertisingData
import ble.uuid.BleCharacteristic
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.flow.emptyFlow
import no.nordicsemi.android.ble.data.DataMerger
import storage.KeyValueStorage
import storage.LongStorage
import java.lang.reflect.Proxy

/** The tests' key/value store (strings and numbers): a map in memory. */
class MapStorage : KeyValueStorage, LongStorage {
    val values = mutableMapOf<String, Any>()
    override fun get(key: String) = values[key] as String?
    override fun put(key: String, value: String) { values[key] = value }
    override fun getLong(key: String) = values[key] as Long? ?: 0L
    override fun getLong(key: String, defaultValue: Long) = values[key] as Long? ?: defaultValue
    override fun putLong(key: String, value: Long) { values[key] = value }
    override fun remove(key: String) { values.remove(key) }
}

/**
 * A lock's GATT channel in the tests: it keeps the commands written to it ([commands], each
 * answered by [answer]) and the frames sent without an answer ([writes]); reads give nothing.
 */
open class FakeLock(
    override val id: String = "a1b2c3",
    private val answer: (ByteArray) -> ByteArray = { ByteArray(0) },
) : PeripheralChannel {
    val commands = mutableListOf<ByteArray>()
    val writes = mutableListOf<ByteArray>()
    override val peripheralDevice = object : AdvertisingData { override val id = this@FakeLock.id }
    override val connection: FlowCollector<*> = FlowCollector<Any?> { }
    override fun setListener(listener: SessionConnectionObserver?) {}
    override suspend fun awaitSecureChannel() = Result.success(Unit)
    override suspend fun readValue(characteristic: BleCharacteristic) = Result.success(ByteArray(0))
    override suspend fun writeCommand(
        indicationCharacteristic: BleCharacteristic, writeCharacteristic: BleCharacteristic,
        command: ByteArray, operation: String, timeoutMillis: Long, checker: DataMerger?
    ): Result<ByteArray> { commands += command; return Result.success(answer(command)) }
    override suspend fun encryptValue(data: ByteArray, target: BleCharacteristic): Result<ByteArray> { writes += data; return Result.success(data) }
    override suspend fun readCharacteristic() = Result.success(Unit)
    override suspend fun <G> runAction(operation: suspend () -> G) = runCatching { operation() }
    override fun sendBatch(
        indicationCharacteristic: BleCharacteristic, writeCharacteristic: BleCharacteristic,
        commands: ArrayList<ByteArray>, timeoutMillis: Long
    ): Flow<ByteArray> = emptyFlow()
}

/** An implementation of [type] whose every call answers null: for collaborators a test does not reach. */
@Suppress("UNCHECKED_CAST")
fun <T> unused(type: Class<T>): T = Proxy.newProxyInstance(type.classLoader, arrayOf(type)) { _, _, _ -> null } as T

/**
 * The SDK core (core.SdkClient) as its stores call it: the storage calls go where
 * core.SdkCoreFunctions sends them, to a real payload.PayloadStorage (emptied first); the plugin
 * (saveItem), the backend (setStore) and the listeners (notifyFileChanged) only record the call in
 * [calls]. [failSend] makes the backend refuse a device info.
 */
class CoreClient {
    val storage = payload.PayloadStorage(org.robolectric.RuntimeEnvironment.getApplication(), null)
        .apply { initialize(); clear() }
    val calls = mutableListOf<Pair<String, Any?>>()
    var failSend = false

    @Suppress("UNCHECKED_CAST")
    val client: core.SdkClient = Proxy.newProxyInstance(core.SdkClient::class.java.classLoader,
        arrayOf(core.SdkClient::class.java)) { _, method, args ->
        val arg = args?.firstOrNull()
        calls += method.name to arg
        when (method.name) {
            "getPending" -> storage.loadFiles()
            "storeItem" -> storage.storeFile(arg as files.Callback2)
            "retryItem" -> storage.removeFile(arg as files.Callback2)
            "queueItem" -> storage.storeDataWriteRequest(arg as requests.DataWriteRequest)
            "putRecord" -> storage.storeCertWriteRequest(arg as requests.CertWriteRequest)
            "getStatus" -> storage.loadLcMessageCounter()
            "computeIndex" -> storage.markLcMessagePending(arg as Int)
            "readJsonArray" -> storage.loadPendingLcMessages()
            "getCount" -> storage.removePendingLcMessages()
            "open" -> storage.clearProcessedLcMessages()
            "getToken" -> storage.loadDeviceToken()
            "getName" -> storage.loadDeviceName()
            "getVersion" -> storage.loadDeviceVersion()
            "getSerial" -> storage.loadSdkVersion()
            "getOptions" -> storage.loadPushType()
            "getPushToken" -> storage.loadPushToken()
            "getSettings" -> storage.loadSupportedInterfaces()
            "getOsType" -> storage.loadOsType()
            "getSecurityCategory" -> storage.loadSecurityCategory()
            "setStore" -> if (failSend) throw com.telmerex.mobile.sdk.error.MessageSdkException(
                core.ErrorFactory.create(com.telmerex.mobile.sdk.error.ResultCode.GENERAL_ERROR, "offline"), "offline") else null
            else -> null
        }
    } as core.SdkClient
}

/**
 * The SDK core as the SDK starts it (context, managers, plugin, backend configured), its storage
 * wiped and the device registered.
 */
fun registeredCore(): core.SdkCoreFunctions = core.SdkCoreFunctions().apply {
    attachContext(org.robolectric.RuntimeEnvironment.getApplication())
    flush()
    logRecord(7L, "user", "secret", "https://telmerex.example")
    cleanUp()
    setRegistered(true)
}

/**
 * Lets the next telmerex.TelmerexSdk.getInstance build a new SDK on a new device: the SDK keeps one
 * per process, made with the context of its first caller (an earlier test's application), and its
 * core's database outlives the tests (an earlier test's registration), so it is wiped.
 */
fun resetTelmerexSdk() {
    telmerex.TelmerexSdk::class.java.getDeclaredField("instance").apply { isAccessible = true }.set(null, null)
    payload.PayloadStorage(org.robolectric.RuntimeEnvironment.getApplication(), null).apply { initialize(); clear() }
}

/**
 * The next of [answers] that a listener adds from another thread, idling the main looper (where
 * the Telmerex backend client's answers arrive) meanwhile; null after ten seconds without one.
 */
fun <T> nextAnswer(answers: java.util.concurrent.BlockingQueue<T>): T? {
    val end = System.currentTimeMillis() + 10_000
    while (System.currentTimeMillis() < end) {
        org.robolectric.Shadows.shadowOf(android.os.Looper.getMainLooper()).idle()
        answers.poll(20, java.util.concurrent.TimeUnit.MILLISECONDS)?.let { return it }
    }
    return null
}
