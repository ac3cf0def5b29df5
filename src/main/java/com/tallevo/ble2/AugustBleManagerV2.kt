/*
 * Singleton facade that joins the platform Bluetooth adapter, a device scanner and an
 * AugustBleManagerImpl connection manager; init must run before getInstance. connect hands the
 * GATT callbacks, service UUIDs and data callback to the connection manager, then queues a connect
 * request. The outcome reaches the caller through the stored connectCallback, which the inner
 * AugustManagerCallback fires and clears on disconnection, unsupported device or error. Reads,
 * writes, MTU requests and service lookup pass straight to the connection manager.
 */
package com.tallevo.ble2

import android.annotation.SuppressLint
import android.bluetooth.BluetoothAdapter
import android.bluetooth.BluetoothDevice
import android.bluetooth.BluetoothManager
import android.content.Context
import com.tallevo.ble.AugustBleScanner
import com.tallevo.ble.AugustBleScannerBase
import com.tallevo.ble2.ServiceUUID.ServicePair
import com.tallevo.ble2.callbacks.ConnectCallback
import com.tallevo.ble2.callbacks.DataCallback
import com.tallevo.ble2.callbacks.MtuCallback
import com.tallevo.ble2.callbacks.ReadCallback
import com.tallevo.ble2.callbacks.WriteCallback

class AugustBleManagerV2 private constructor(context: Context) : AugustBleManager {

	companion object {
		/**
		 * Stays null until init runs; each later init call replaces it with a new manager,
		 * dropping the old one's connection state.
		 */
		private var instance: AugustBleManagerV2? = null

		/**
		 * Returns the shared instance; [init] must have been called first.
		 */
		@JvmStatic
		fun getInstance(): AugustBleManager {
			return instance ?: throw IllegalStateException("call init() before try to get instance")
		}

		/**
		 * Creates the shared instance bound to the application context.
		 */
		@JvmStatic
		fun init(context: Context) {
			// The application context is used so the long-lived singleton does not keep a
			// shorter-lived context alive.
			instance = AugustBleManagerV2(context.applicationContext)
		}
	}

	/**
	 * Provides access to the system bluetooth Adapter for checking or setting the platform state.
	 */
	private val bluetoothAdapter: BluetoothAdapter?

	/**
	 * Provides the scanner for discovering devices
	 */
	private val bluetoothScanner: AugustBleScanner

	/**
	 * The manager for the bluetooth connection
	 */
	private var bluetoothManager: AugustBleManagerImpl

	/**
	 * The callbacks for the BLE manager
	 */
	private val bleManagerCallbacks: AugustManagerCallback

	/**
	 * Callback to report when a connection has been established or an
	 * error has occurred
	 *
	 */
	private var connectCallback: ConnectCallback? = null


	init {
		// Null when the system service has no adapter; then connect fails at once, getOn returns
		// false and enable or disable do nothing.
		bluetoothAdapter = context.getSystemService(BluetoothManager::class.java)?.adapter
		bluetoothScanner = AugustBleScannerBase.getInstance(context, true)
		bluetoothManager = AugustBleManagerImpl(context)

		bleManagerCallbacks = object : AugustManagerCallback {
			override fun onBonded(device: BluetoothDevice) {
			}

			override fun onBondingFailed(device: BluetoothDevice) {
			}

			override fun onBondingRequired(device: BluetoothDevice) {
			}

			override fun onDeviceConnected(device: BluetoothDevice) {
			}

			override fun onDeviceConnecting(device: BluetoothDevice) {
			}

			override fun onDeviceDisconnected(device: BluetoothDevice) {
				connectCallback?.disconnected()
				connectCallback = null
			}

			override fun onDeviceDisconnecting(device: BluetoothDevice) {
			}

			override fun onDeviceNotSupported(device: BluetoothDevice) {
				connectCallback?.fail()
				connectCallback = null
			}

			// The callback is kept here so that a later disconnection still reaches the same
			// caller through onDeviceDisconnected.
			override fun onDeviceReady(device: BluetoothDevice) {
				connectCallback?.connected()
			}

			override fun onError(device: BluetoothDevice, message: String, errorCode: Int) {

				// Errors with code 30 are swallowed
				if (errorCode == 30) {
					return
				}

				// Any other error code ends the attempt, and clearing the callback stops later
				// events from reporting to this caller again.
				connectCallback?.fail()
				connectCallback = null
			}

			override fun onLinkLossOccurred(device: BluetoothDevice) {
			}

			override fun onServicesDiscovered(device: BluetoothDevice, optionalServicesFound: Boolean) {
			}

		}
	}

	override fun connect(bluetoothAddress: String, uuids: Array<ServiceUUID>, connectCallback: ConnectCallback, dataCallback: DataCallback) {

		// These must be set before the request is queued, so that the connection manager has the
		// callbacks and UUIDs when the link comes up.
		bluetoothManager.setGattCallbacks(bleManagerCallbacks)
		bluetoothManager.setUUIDs(uuids)
		bluetoothManager.setDataCallback(dataCallback)

		this.connectCallback = connectCallback

		// Returns null only when the adapter is missing.
		val device = bluetoothAdapter?.getRemoteDevice(bluetoothAddress)
		if (device != null) {
			// The connect request times out after 20000 ms, that is 20 seconds.
			connect(device, 20000)
		} else {
			this.connectCallback?.fail()
		}

	}

	/**
	 * Uses a direct connection rather than auto-connect; the invalid and fail handlers report
	 * failure but leave connectCallback set, unlike the GATT error paths.
	 */
	private fun connect(bluetoothDevice: BluetoothDevice, timoutMillis: Long) {
		bluetoothManager.connect(bluetoothDevice)
				.useAutoConnect(false)
				.timeout(timoutMillis)
				.invalid {
					connectCallback?.fail()
				}
				.fail { _, _ ->
					connectCallback?.fail()
				}
				.enqueue()
	}

	@SuppressLint("MissingPermission")
	override fun disable() {
		bluetoothAdapter?.disable()
	}

	override fun disconnect() {
		// The caller hears of the drop through onDeviceDisconnected, which also clears
		// connectCallback.
		bluetoothManager.disconnect().enqueue()
	}

	@SuppressLint("MissingPermission")
	override fun enable() {
		bluetoothAdapter?.enable()
	}

	override fun getAugustBleScanner(): AugustBleScanner {
		return bluetoothScanner
	}

	override fun getOn(): Boolean {
		return bluetoothAdapter?.isEnabled ?: false
	}

	override fun getServices(): ServiceUUID {
		return bluetoothManager.getServices()
	}

	override fun getState(): AugustBleManager.State {
		// The connection manager reports the connection state; other values fall through to UNKNOWN.
		val state = bluetoothManager.connectionState
		// A link still connecting already counts as CONNECTED; for example STATE_CONNECTING maps
		// to CONNECTED here.
		return when {
			state == BluetoothAdapter.STATE_CONNECTED
					|| state == BluetoothAdapter.STATE_CONNECTING -> return AugustBleManager.State.CONNECTED
			state == BluetoothAdapter.STATE_DISCONNECTED
					|| state == BluetoothAdapter.STATE_DISCONNECTING -> AugustBleManager.State.DISCONNECTED
			else -> AugustBleManager.State.UNKNOWN
		}
	}

	override fun read(servicePair: ServicePair, readCallback: ReadCallback) {
		bluetoothManager.read(servicePair, readCallback)
	}

	override fun setMtu(mtu: Int, mtuCallback: MtuCallback) {
		bluetoothManager.setMtu(mtu, mtuCallback)
	}

	override fun write(characteristic: ServicePair, txPacket: ByteArray, writeCallback: WriteCallback) {
		bluetoothManager.write(characteristic, txPacket, writeCallback)
	}
}
