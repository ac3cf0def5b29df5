/*
 * Wraps one Android BLE adapter, its scanner and a single GATT connection in a process-wide
 * singleton, and reports adapter, scan and GATT outcomes as BluetoothEvent posts on BleEventBus
 * from coroutines on the Default dispatcher. The calls are meant to run in order. start, or
 * startScan, which calls it lazily, takes the adapter and registers a state receiver. startScan
 * feeds results into ScanResultCache. connect stops scanning and opens a link. After the connected
 * event, discoverServices records which services and characteristics to keep, and
 * onServicesDiscovered fills the characteristics map. Only after that can enableNotifications and
 * writeCharacteristic find their targets. The map and both UUID lists are guarded by synchronizing
 * on the map, and resetConnection or reset clears them.
 */
package com.galvavel.leafble.system

import android.annotation.SuppressLint
import android.bluetooth.BluetoothAdapter
import android.bluetooth.BluetoothDevice
import android.bluetooth.BluetoothGatt
import android.bluetooth.BluetoothGattCallback
import android.bluetooth.BluetoothGattCharacteristic
import android.bluetooth.BluetoothGattDescriptor
import android.bluetooth.BluetoothManager
import android.bluetooth.BluetoothProfile
import android.bluetooth.le.BluetoothLeScanner
import android.bluetooth.le.ScanCallback
import android.bluetooth.le.ScanFilter
import android.bluetooth.le.ScanResult
import android.bluetooth.le.ScanSettings
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.os.Build
import com.galvavel.leafble.BluetoothEvent
import com.galvavel.leafble.WlStatus
import com.galvavel.leafble.utilities.BleEventBus
import filter.RssiFilter
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.launch
import java.util.Timer
import java.util.UUID
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.atomic.AtomicBoolean

/**
 * The descriptor and characteristic value setters used below are deprecated on newer Android
 * versions.
 */
@Suppress("DEPRECATION")
object Bluetooth {
    private var adapter: BluetoothAdapter? = null
    private var scanner: BluetoothLeScanner? = null
    /**
     * device and gatt are set only by connect and cleared by resetConnection or reset; connect
     * refuses to start while either is non-null.
     */
    private var device: BluetoothDevice? = null
    private var gatt: BluetoothGatt? = null

    /**
     * Null until populate runs and again after reset.
     */
    val bluetoothAdapter: BluetoothAdapter?
        get() = adapter

    private const val DEFAULT_MTU = 420
    private val defaultScanSettings =
        ScanSettings.Builder().setScanMode(ScanSettings.SCAN_MODE_LOW_LATENCY).build()

    private var serviceFilter: ArrayList<UUID>? = null
    /**
     * Replaced by each start call; startScan uses whatever the last start stored, low-latency mode
     * by default.
     */
    private var scanSettings = defaultScanSettings

    /**
     * Keyed by characteristic UUID and filled only in onServicesDiscovered. If two kept services
     * share a characteristic UUID, the one later in gatt.services wins.
     */
    private val characteristics = HashMap<UUID, BluetoothGattCharacteristic>()
    private var serviceList = ArrayList<UUID>()
    private var characteristicList = ArrayList<UUID>()

    private val scanning = AtomicBoolean(false)
    /**
     * Set at the start of connect and cleared only by resetConnection or reset, so it stays true
     * through a live link. Any further connect returns FAILED until a disconnection is reported.
     */
    private val connecting = AtomicBoolean(false)

    /**
     * SupervisorJob keeps one failing post coroutine from cancelling the scope and every later
     * post.
     */
    private val scope = CoroutineScope(context = Dispatchers.Default + SupervisorJob())

    private fun populate(context: Context) {
        val manager = context.getSystemService(Context.BLUETOOTH_SERVICE) as BluetoothManager
        adapter = manager.adapter

        // The post is asynchronous, so listeners may receive this adapter event after populate has
        // returned.
        scope.launch(Dispatchers.Default) {
            if (bluetoothAdapter?.isEnabled == true) {
                BleEventBus.post(BluetoothEvent.BtAdapterEvent(true))
            } else {
                BleEventBus.post(BluetoothEvent.BtAdapterEvent(false))
            }
        }

        // bluetoothLeScanner is null while the adapter is off, and the scanner?. calls in
        // startScan and stopScan then do nothing.
        scanner = adapter?.bluetoothLeScanner
    }

    /**
     * Full teardown used when the adapter turns off. Because adapter becomes null, the next
     * startScan calls start again. The cached scan results are cleared, but the private RSSI
     * filters in ScanResultCache are kept.
     */
    fun reset() {
        gatt?.close()
        adapter = null
        scanner = null
        device = null
        gatt = null

        ScanResultCache.scanResults.clear()
        synchronized(characteristics) {
            characteristics.clear()
            serviceList.clear()
            characteristicList.clear()
        }
        connecting.set(false)
        scanning.set(false)
    }

    /**
     * Drops only the link: gatt is closed to release the client, while the adapter, scanner and
     * scan cache stay.
     */
    fun resetConnection() {
        gatt?.close()
        device = null
        gatt = null
        synchronized(characteristics) {
            characteristics.clear()
            serviceList.clear()
            characteristicList.clear()
        }
        connecting.set(false)
    }

    /**
     * Returns OK only when the connection request was issued. The real outcome arrives later as a
     * BtConnectionEvent from onConnectionStateChange.
     */
    fun connect(
        context: Context,
        device: BluetoothDevice
    ): WlStatus {
        if (connecting.get()) {
            return WlStatus.FAILED
        }

        // A leftover device or gatt is closed and this call fails, so the caller has to call
        // connect again.
        if (this.device != null || gatt != null) {
            resetConnection()
            return WlStatus.FAILED
        }

        // The flag is set first, then any running scan is stopped before the link is opened.
        connecting.set(true)
        stopScan()

        scope.launch(Dispatchers.Default) {
            BleEventBus.post(BluetoothEvent.BtConnectingEvent())
        }

        this.device = device
        // autoConnect is false, which asks for a direct connection attempt, and TRANSPORT_LE
        // forces the LE transport.
        val g = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            this.device?.connectGatt(
                context,
                false,
                BtGattCallback,
                BluetoothDevice.TRANSPORT_LE
            )
        } else {
            this.device?.connectGatt(
                context,
                false,
                BtGattCallback,
                BluetoothDevice.TRANSPORT_LE
            )

        }

        // connectGatt can return null; in that case the state is cleared so that a later connect
        // isn't refused.
        if (this.device == null || g == null) {
            resetConnection()
            return WlStatus.FAILED
        }

        gatt = g
        return WlStatus.OK
    }

    /**
     * Only requests the disconnect. The cleanup through resetConnection happens when the
     * STATE_DISCONNECTED callback arrives.
     */
    fun disconnect() {
        gatt?.disconnect()
    }

    fun discoverServices(
        gatt: BluetoothGatt?,
        svcList: ArrayList<UUID>,
        chrcList: ArrayList<UUID>
    ): WlStatus {
        // Copies of the lists are stored. onServicesDiscovered filters against them, and
        // resetConnection later clears only these copies.
        synchronized(characteristics) {
            serviceList = ArrayList(svcList)
            characteristicList = ArrayList(chrcList)
        }
        when {
            // An explicit gatt argument takes precedence over the stored one. OK means discovery
            // was requested, and the result comes through onServicesDiscovered.
            gatt != null -> {
                gatt.discoverServices()
                return WlStatus.OK
            }
            this.gatt != null -> {
                this.gatt?.discoverServices()
                return WlStatus.OK
            }
        }
        return WlStatus.FAILED
    }

    /**
     * Works only after discovery has stored the characteristic. It sets the local notification
     * flag, then writes ENABLE_NOTIFICATION_VALUE to the configuration descriptor, and the write
     * result comes back as a BtDescriptorWriteEvent.
     */
    fun enableNotifications(chrcUuid: UUID, gatt: BluetoothGatt): WlStatus {
        val characteristic = synchronized(characteristics) { characteristics[chrcUuid] }
        if (characteristic != null) {
            gatt.setCharacteristicNotification(characteristic, true)
            // Client Characteristic Configuration descriptor
            val descriptor = characteristic.getDescriptor(
                UUID.fromString("00002902-0000-1000-8000-00805f9b34fb")
            )
            descriptor.value = BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE
            gatt.writeDescriptor(descriptor)
            return WlStatus.OK
        }
        return WlStatus.FAILED
    }

    /**
     * The granted MTU comes back through onMtuChanged as a BtMtuChangeEvent.
     */
    fun requestMtu(gatt: BluetoothGatt?, mtu: Int = DEFAULT_MTU): WlStatus {
        when {
            gatt != null -> {
                gatt.requestMtu(mtu)
                return WlStatus.OK
            }
            this.gatt != null -> {
                this.gatt?.requestMtu(mtu)
                return WlStatus.OK
            }
        }
        return WlStatus.FAILED
    }

    /**
     * Can be called repeatedly: the adapter is fetched again each time, but the receiver is
     * registered only once.
     */
    fun start(
        context: Context,
        list: ArrayList<UUID>? = null,
        settings: ScanSettings = defaultScanSettings
    ) {
        serviceFilter = list
        scanSettings = settings
        populate(context)
        BtAdapterState.register(context)
    }

    /** Scans for readers that match [filters], after taking the adapter (as [start] does). */
    fun startScan(context: Context, filters: ArrayList<ScanFilter>) {
        // The lazy start uses default settings, and only when no adapter is held yet.
        if (adapter == null) start(context)
        scanning.set(true)
        scope.launch(Dispatchers.Default) {
            BleEventBus.post(BluetoothEvent.BtScanningEvent(isScanning = true))
        }
        // Each result goes through LeScanCallback into ScanResultCache.
        scanner?.startScan(filters, scanSettings, LeScanCallback)
    }

    /** Ends the scan and the reader's connection. */
    fun stop() {
        stopScan()
        disconnect()
    }

    /**
     * connect also calls this. A scanning-false event is posted even when no scan was running.
     */
    fun stopScan() {
        scanning.set(false)
        scope.launch(Dispatchers.Default) {
            BleEventBus.post(BluetoothEvent.BtScanningEvent(isScanning = false))
        }
        ScanResultCache.stopTimer()
        scanner?.stopScan(LeScanCallback)
    }

    fun writeCharacteristic(packet: ByteArray, chrcUuid: UUID): WlStatus {
        if (gatt == null) return WlStatus.FAILED
        val characteristic = synchronized(characteristics) { characteristics[chrcUuid] }
        if (characteristic != null) {
            characteristic.value = packet
            // The elvis branch runs only if gatt became null after the check above, for example
            // when a disconnection reset happens in between.
            gatt?.writeCharacteristic(characteristic) ?: return WlStatus.FAILED
            return WlStatus.OK
        }
        return WlStatus.FAILED
    }

    /**
     * The receiver is registered on the application context so that it outlives the caller's
     * context. compareAndSet allows a single registration across all start calls.
     */
    private object BtAdapterState : BroadcastReceiver() {
        private val registered = AtomicBoolean(false)

        @SuppressLint("MissingPermission")
        fun register(context: Context) {
            if (!registered.compareAndSet(false, true)) return
            val filter = IntentFilter()
            filter.addAction(BluetoothAdapter.ACTION_STATE_CHANGED)
            context.applicationContext.registerReceiver(this, filter)
        }

        override fun onReceive(context: Context?, intent: Intent?) {
            if (intent?.action == BluetoothAdapter.ACTION_STATE_CHANGED) {
                // A missing extra falls back to STATE_OFF, so it is handled like the adapter
                // turning off.
                val state = intent.getIntExtra(
                    /* name = */ BluetoothAdapter.EXTRA_STATE,
                    /* defaultValue = */ BluetoothAdapter.STATE_OFF
                )
                scope.launch(Dispatchers.Default) {
                    // Transitional states such as turning on or off match neither branch and are
                    // ignored.
                    when (state) {
                        BluetoothAdapter.STATE_ON -> {
                            // The adapter and scanner are fetched again because reset nulled them.
                            // populate also posts its own adapter event, so listeners can receive
                            // two "on" events.
                            populate(context!!)
                            BleEventBus.post(BluetoothEvent.BtAdapterEvent(isOn = true))
                        }
                        BluetoothAdapter.STATE_OFF -> {
                            reset()
                            BleEventBus.post(BluetoothEvent.BtAdapterEvent(isOn = false))
                        }
                    }
                }
            }
        }
    }

    private object ScanResultCache {
        /**
         * Keyed by device address, holding the latest result and the time it was received; each
         * new advertisement from the same address replaces the entry.
         */
        val scanResults = ConcurrentHashMap<String, Pair<ScanResult, Long>>()
        private val rssiFilters = ConcurrentHashMap<String, RssiFilter>()
        private var scanTimer: Timer? = null
        private const val debounceMs = 300L
        private const val staleAfterMs = 1000L
        /**
         * The result is stored before the try block, so a NullPointerException swallowed below
         * still leaves it cached.
         */
        fun add(result: ScanResult) {
            val address = result.device.address
            scanResults[address] = Pair(result, System.currentTimeMillis())
            try {
                if (!rssiFilters.containsKey(address)) {
                    rssiFilters[address] = RssiFilter(2)
                }

                // Readings below -100 dBm are clamped to -100
                if (result.rssi < -100) {
                    // The run block recreates the filter if the entry disappears between the check
                    // above and this lookup.
                    rssiFilters[address]?.update(-100) ?: run {
                        rssiFilters[address] = RssiFilter(2)
                        rssiFilters[address]!!.update(-100)
                    }
                } else {
                    rssiFilters[address]?.update(result.rssi) ?: run {
                        rssiFilters[address] = RssiFilter(2)
                        rssiFilters[address]!!.update(result.rssi)
                    }
                }
            } catch (e: NullPointerException) {
                // ignored
            }
        }

        fun stopTimer(){
            scanTimer?.cancel()
            scanTimer = null
        }
    }

    private object LeScanCallback : ScanCallback() {
        override fun onScanResult(callbackType: Int, result: ScanResult?) {
            super.onScanResult(callbackType, result)
            // Results with an RSSI of 0 or above are dropped and never reach the cache.
            if (result != null && result.rssi < 0) {
                ScanResultCache.add(result)
            }
        }
    }

    private object BtGattCallback : BluetoothGattCallback() {
        override fun onCharacteristicChanged(
            gatt: BluetoothGatt?,
            characteristic: BluetoothGattCharacteristic?
        ) {
            super.onCharacteristicChanged(gatt, characteristic)
            scope.launch(Dispatchers.Default) {
                BleEventBus.post(BluetoothEvent.BtNotificationEvent(characteristic))
            }
        }

        override fun onCharacteristicRead(
            gatt: BluetoothGatt?,
            characteristic: BluetoothGattCharacteristic?,
            status: Int
        ) {
            super.onCharacteristicRead(gatt, characteristic, status)
            scope.launch(Dispatchers.Default) {
                BleEventBus.post(BluetoothEvent.BtReadEvent(characteristic))
            }
        }

        override fun onConnectionStateChange(gatt: BluetoothGatt?, status: Int, newState: Int) {
            super.onConnectionStateChange(gatt, status, newState)
            scope.launch(Dispatchers.Default) {
                // Disconnection event
                if (newState == BluetoothProfile.STATE_DISCONNECTED) {
                    // resetConnection runs before the post, so listeners see the cleared state and
                    // can call connect again at once.
                    resetConnection()

                    // A disconnection counts as an error unless status is GATT_SUCCESS or 0x13.
                    BleEventBus.post(
                        BluetoothEvent.BtConnectionEvent(
                            gatt,
                            isConnected = false,
                            error = (status != BluetoothGatt.GATT_SUCCESS && status != 0x13),
                        )
                    )
                    // Connection event
                } else if (newState == BluetoothProfile.STATE_CONNECTED) {
                    // The event carries the gatt, which listeners can pass to discoverServices or
                    // requestMtu.
                    BleEventBus.post(
                        BluetoothEvent.BtConnectionEvent(
                            gatt,
                            isConnected = true,
                            error = (status != BluetoothGatt.GATT_SUCCESS),
                        )
                    )
                }
            }
        }

        override fun onDescriptorWrite(
            gatt: BluetoothGatt?,
            descriptor: BluetoothGattDescriptor?,
            status: Int
        ) {
            super.onDescriptorWrite(gatt, descriptor, status)
            scope.launch(Dispatchers.Default) {
                BleEventBus.post(
                    BluetoothEvent.BtDescriptorWriteEvent(
                        gatt,
                        error = (status != BluetoothGatt.GATT_SUCCESS)
                    )
                )
            }
        }

        @SuppressLint("MissingPermission")
        override fun onMtuChanged(gatt: BluetoothGatt?, mtu: Int, status: Int) {
            super.onMtuChanged(gatt, mtu, status)
            // Low-power connection priority is requested after every MTU callback, whatever its
            // status.
            gatt?.requestConnectionPriority(BluetoothGatt.CONNECTION_PRIORITY_LOW_POWER)
            scope.launch(Dispatchers.Default) {
                BleEventBus.post(
                    BluetoothEvent.BtMtuChangeEvent(
                        gatt,
                        mtu,
                        error = (status != BluetoothGatt.GATT_SUCCESS)
                    )
                )
            }

        }

        override fun onReadRemoteRssi(gatt: BluetoothGatt?, rssi: Int, status: Int) {
            super.onReadRemoteRssi(gatt, rssi, status)
            scope.launch(Dispatchers.Default) {
                // status is not forwarded, so a failed read posts rssi exactly as the stack gave
                // it.
                BleEventBus.post(BluetoothEvent.BtRssiReadEvent(rssi))
            }
        }

        override fun onServicesDiscovered(gatt: BluetoothGatt?, status: Int) {
            super.onServicesDiscovered(gatt, status)
            gatt?.let { bluetoothGatt ->
                synchronized(characteristics) {
                    // A characteristic is kept only when both its service UUID is in serviceList
                    // and its own UUID is in characteristicList. For example, with one listed
                    // service that holds three characteristics, two of which are listed, two
                    // entries are stored.
                    bluetoothGatt.services.forEach { service ->
                        if (serviceList.contains(service.uuid)) {
                            service.characteristics.forEach characteristics@{ characteristic: BluetoothGattCharacteristic ->
                                if (!characteristicList.contains(characteristic.uuid)) {
                                    return@characteristics
                                }
                                characteristics[characteristic.uuid] = characteristic
                            }
                        }
                    }
                }

            }

            // Posted even when gatt is null or discovery failed; listeners have to check the error
            // flag.
            scope.launch(Dispatchers.Default) {
                BleEventBus.post(
                    BluetoothEvent.BtServiceDiscoveryEvent(
                        gatt,
                        error = (status != BluetoothGatt.GATT_SUCCESS)
                    )
                )
            }

        }
    }

}
