/*
 * Builds and holds the Bluetooth lock stack from an Android context and a kit configuration.
 * Initialization runs top to bottom: first the key manager over encrypted preferences, then a
 * channel scanner on its own background scope. That scanner feeds both the BLE connectivity
 * dispatcher and the discovered-device tracker, and the tracker backs the device provider and the
 * synchronizing service. The mutual-auth and RFID services are built lazily on first use from the
 * same key manager, tracker and provider.
 */
package app.coroutines

import android.content.Context
import app.devices.connectivity.ConnectivityDispatcher
import app.lock.adapter.LockDeviceFactory
import app.lock.keys.LockKeyManager
import app.lock.keys.SecureChannelEstablishment
import app.welviren.WelviRenSource
import app.secureprefs.EncryptedPrefsStore
import app.state.SmartDeviceKitConfiguration
import ble.discovery.DiscoveredDeviceTracker
import com.assaabloy.smartdevicekit.shared.entities.shares.DeviceConnectivity
import com.assaabloy.smartdevicekit.shared.services.device.DeviceProviderImpl
import com.assaabloy.smartdevicekit.shared.services.synchronization.NewBleOnlySynchronizingService
import kotlinx.coroutines.CoroutineExceptionHandler
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import lock.security.BleLockFactory
import scanner.BleScannerConnectivity
import scanner2.BleChannelScanner

internal class DeviceSdk(
    context: Context, configuration: SmartDeviceKitConfiguration
) {

    /**
     * The cast to a non-null type throws if the system returns no Bluetooth service.
     */
    private val manager: android.bluetooth.BluetoothManager =
        context.getSystemService(Context.BLUETOOTH_SERVICE) as android.bluetooth.BluetoothManager

    val configuration = configuration
    /**
     * Declared before init, so it is ready when the scanner, device factory and tracker below take
     * it as their security store.
     */
    val credentials: LockKeyManager = LockKeyManager(
        userId = configuration.userId,
        clientId = configuration.clientId,
        EncryptedPrefsStore(context)
    )

    val connectivity: BleScannerConnectivity
    private val deviceRepository: DiscoveredDeviceTracker
    private val deviceProvider: DeviceProviderImpl
    val provider: DeviceProviderImpl

    val synchronizingService: NewBleOnlySynchronizingService
    val mutualAuthHandler: Lazy<BleLockFactory>
    val rfidHandler: Lazy<app.rfid3.RfidUnlockService>


    init {
        // Runs on Dispatchers.Default under a SupervisorJob, so one failing child coroutine does
        // not cancel the scanner's other coroutines.
        val satellite = BleChannelScanner(
            context = context,
            scope = CoroutineScope(Dispatchers.Default + SupervisorJob()),
            securityStore = credentials,
            deviceTimeProvider = configuration.deviceTimeProvider,
            timeout = configuration.deviceConnectionRequestTimeout,
            retries = configuration.retryTimes,
            delay = configuration.retryTimeDelayed,

            )
        // Only the BLE connectivity kind is mapped, to the same scanner whose channel the tracker
        // reads.
        connectivity = BleScannerConnectivity(
            ConnectivityDispatcher(
                mapOf(
                    DeviceConnectivity.BLE to satellite
                )
            )
        )

        val lockDeviceFactory = LockDeviceFactory(
            bluetoothManager = manager,
            securityStore = credentials,
            session = configuration.deviceAccessCodePageSupervisor,
            channelConfig = configuration.deviceAccessVerifier
        )
        deviceRepository = DiscoveredDeviceTracker(
            satellite.openChannel(),
            deviceFactory = lockDeviceFactory,
            securityStore = credentials
        )
        // provider and deviceProvider refer to one instance.
        deviceProvider = DeviceProviderImpl(deviceRepository, )
        provider = deviceProvider

        // Passing the CoroutineExceptionHandler companion, which is the handler's context key,
        // lets it receive uncaught exceptions from coroutines launched in this scope so they are
        // logged.
        synchronizingService = NewBleOnlySynchronizingService(
            CoroutineScope(Dispatchers.Default + SupervisorJob() + SynchronizingExceptionHandler(CoroutineExceptionHandler)),
            deviceRepository,
        )
        mutualAuthHandler = lazy { createMutualAuthHandler(this) }
        // Building the RFID service throws when no RFID authenticator is configured; as a lazy
        // initializer, that failure surfaces on each access to rfidHandler.value and not at
        // construction.
        rfidHandler = lazy { createRfidAuthenticator(this) }
    }

    /**
     * The mutual-auth configuration is read on first use, and the optional pieces stay null when
     * their configuration is absent and are passed to the factory as null.
     */
    private fun createMutualAuthHandler(deviceSdk: DeviceSdk): BleLockFactory {
        val challenger = deviceSdk.configuration.mutualAuthConfiguration.challenger
        val deviceCertVerificator = deviceSdk.configuration.mutualAuthConfiguration.deviceCertVerificator
        val welviRenSource = deviceSdk.configuration.mutualAuthConfiguration.welviRenGetter?.let { WelviRenSource(it) }
        val secureChannelEstablishment = deviceSdk.configuration.secureCommunicationConfiguration?.keybundleSigner?.let {
            SecureChannelEstablishment(credentials, it)
        }
        val challengeCache = deviceSdk.configuration.deviceAccessCodePageSupervisor
        return BleLockFactory(credentials, deviceRepository, challenger, deviceCertVerificator, welviRenSource, secureChannelEstablishment, challengeCache)
    }

    private fun createRfidAuthenticator(deviceSdk: DeviceSdk): app.rfid3.RfidUnlockService {
        val rfidProvider = deviceSdk.provider
        val rfidAuthenticator = deviceSdk.configuration.rfidConfiguration?.rfidAuthenticator
            ?: throw Exception("RFIDAuthenticator is required")
        return app.rfid3.RfidUnlockService(rfidAuthenticator, rfidProvider)
    }
}
