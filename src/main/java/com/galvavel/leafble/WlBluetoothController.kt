/*
 * Runs a BLE link to a reader through the Bluetooth helper and turns BleEventBus events into
 * BleCallback calls. A caller passes a listener to start, which also scans with a service-UUID
 * filter, or to bind, and then calls connect. After that the bus events drive setup in order:
 * connection starts service discovery, discovery enables notifications on the command
 * characteristic, the descriptor write requests the MTU, and the MTU change reports connected. An
 * error at any step goes to failed instead of the next step.
 */
package com.galvavel.leafble

import android.bluetooth.BluetoothDevice
import android.bluetooth.le.ScanFilter
import android.content.Context
import android.os.ParcelUuid
import api.BleCallback
import com.galvavel.leafble.system.Bluetooth
import com.galvavel.leafble.utilities.BleEventBus
import config.BleUuids
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.launch
import java.util.UUID

class WlBluetoothController(private val context: Context) {
    /**
     * The SupervisorJob keeps a failed child coroutine from cancelling the scope, so a later
     * observeBleEventBus can still launch.
     */
    private val scope = CoroutineScope(Dispatchers.Default + SupervisorJob())
    /**
     * Replaced on each start or bind. Until then the ?. calls drop every event.
     */
    private var listener: BleCallback? = null
    private var busJob: Job? = null
    private fun createScanFilter(): ScanFilter {
        return ScanFilter.Builder().setServiceUuid(ParcelUuid.fromString(BleUuids.serviceUuid)).build()
    }

    private fun observeBleEventBus() {
        // Repeated start or bind calls reuse the running subscription instead of adding a second
        // one that would handle each event twice.
        if (busJob?.isActive == true) return
        busJob = scope.launch(Dispatchers.Default) {
            BleEventBus.subscribe { event ->
                when (event) {
                    is BluetoothEvent.BtAdapterEvent -> handleAdapterEvent(event)
                    is BluetoothEvent.BtConnectingEvent -> handleConnectingEvent(event)
                    is BluetoothEvent.BtConnectionEvent -> handleConnectionEvent(event)
                    is BluetoothEvent.BtDescriptorWriteEvent -> handleDescriptorWriteEvent(event)
                    is BluetoothEvent.BtMtuChangeEvent -> handleMtuChangeEvent(event)
                    is BluetoothEvent.BtNotificationEvent -> handleNotificationEvent(event)
                    is BluetoothEvent.BtScanningEvent -> handleScanningEvent(event)
                    is BluetoothEvent.BtServiceDiscoveryEvent -> handleServiceDiscoveryEvent(event)
                    else -> {
                        // read and RSSI events are ignored
                    }
                }
            }
        }
    }

    private fun handleAdapterEvent(event: BluetoothEvent.BtAdapterEvent) {
        if (event.isOn)
            listener?.bluetoothOn()
        else
            listener?.bluetoothOff()
    }

    private fun handleConnectingEvent(event: BluetoothEvent.BtConnectingEvent) {
        listener?.connecting()
    }

    /**
     * A successful connect only starts discovery of the service UUID with the command UUID. A
     * non-OK status from that call is reported as failed, and success waits for
     * BtServiceDiscoveryEvent. If isConnected is false and there is no error, the listener hears
     * disconnected.
     */
    private fun handleConnectionEvent(event: BluetoothEvent.BtConnectionEvent) {
        if (event.error) {
            listener?.failed(event)
        }
        else {
            if (event.isConnected) {
                val status = Bluetooth.discoverServices(event.gatt, arrayListOf(UUID.fromString(BleUuids.serviceUuid)), arrayListOf(UUID.fromString(BleUuids.commandUuid)))
                if (status != WlStatus.OK) {
                    listener?.failed(event)
                }
            } else {
                listener?.disconnected()
            }
        }
    }

    /**
     * The descriptor write follows enableNotifications. Success moves on to the MTU request, and
     * connected waits for the MTU event.
     */
    private fun handleDescriptorWriteEvent(event: BluetoothEvent.BtDescriptorWriteEvent) {
        if (event.error) {
            listener?.failed(event)
        }
        else {
            Bluetooth.requestMtu(event.gatt)
        }
    }

    /**
     * The negotiated mtu value is not checked. Any error-free change counts as connected.
     */
    private fun handleMtuChangeEvent(event: BluetoothEvent.BtMtuChangeEvent) {
        if (event.error) {
            listener?.failed(event)
        }
        else {
            listener?.connected()
        }
    }

    /**
     * A null characteristic is reported as failed. Otherwise its current value goes to
     * dataReceived.
     */
    private fun handleNotificationEvent(event: BluetoothEvent.BtNotificationEvent) {
        event.characteristic?.let {
            listener?.dataReceived(it.value)
        } ?: run {
            listener?.failed(event)
        }
    }

    private fun handleScanningEvent(event: BluetoothEvent.BtScanningEvent) {
        if (event.isScanning)
            listener?.scanStarted()
        else
            listener?.scanStopped()
    }

    private fun handleServiceDiscoveryEvent(event: BluetoothEvent.BtServiceDiscoveryEvent) {
        if (event.error) {
            listener?.failed(event)
        }
        else {
            // Notifications need a GATT handle, so a null one is reported as failed even though
            // error is false.
            if (event.gatt != null) {
                Bluetooth.enableNotifications(UUID.fromString(BleUuids.commandUuid), event.gatt)
            }
            else {
                listener?.failed(event)
            }
        }
    }

    /**
     * The listener is stored before the subscription and the scan, so the handlers already have a
     * target when scan events start arriving.
     */
    fun start(listener: BleCallback) {
        this.listener = listener

        val filters = ArrayList<ScanFilter>()
        filters.add(createScanFilter())

        observeBleEventBus()

        Bluetooth.startScan(context, filters)
    }

    /** Takes [listener] for the bus's events without starting a scan: for a reader already found. */
    fun bind(listener: BleCallback) {
        this.listener = listener
        observeBleEventBus()
    }

    fun disconnect() {
        Bluetooth.disconnect()
    }

    /**
     * Returns only the status of starting the connection. The outcome arrives later as
     * BtConnectionEvent.
     */
    fun connect(reader: BluetoothDevice): WlStatus {
        return Bluetooth.connect(context, reader)
    }

    fun stop() {
        Bluetooth.stop()
    }

    /**
     * Writes the packet to the command characteristic and returns the helper's write status.
     */
    fun sendPacket(packet: ByteArray): WlStatus {
        return Bluetooth.writeCharacteristic(packet, UUID.fromString(BleUuids.commandUuid))
    }
}
