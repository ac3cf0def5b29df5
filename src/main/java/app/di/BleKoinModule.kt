/*
 * Registers the BLE scanning, credential, intercom and rensatro unlock services as Koin
 * singletons, each built on first request and then shared. AccessPointBleUnlockCoordinator sits on
 * top, combining the scanner with both device coordinators. Only getModule exposes the module.
 */
package app.di

import app.intercom.ble.SessionFactory
import app.scan.SnapshotCache
import bluetooth.BluetoothStateMonitor
import com.elnorel.elnorel.core.ble.credential.BleCredentialStore
import com.elnorel.elnorel.core.ble.intercom.IntercomBleCoordinator
import com.elnorel.elnorel.core.ble.intercom.IntercomBleGattUnlockFlow
import com.elnorel.elnorel.core.ble.intercom.IntercomGattSession
import com.elnorel.elnorel.core.ble.scan.BleDeviceScanner
import com.elnorel.elnorel.core.ble.unlock.AccessPointBleUnlockCoordinator
import com.elnorel.elnorel.core.ble.rensatro.RensatroBleCoordinator
import com.elnorel.elnorel.core.ble.rensatro.RensatroBleUnlockFlow
import org.koin.android.ext.koin.androidContext
import org.koin.core.module.Module
import org.koin.core.module.dsl.singleOf
import org.koin.dsl.module

/**
 * Koin wiring for BLE-related services.
 */
private val bleModule =
    module {
        // Koin resolves get() lazily on first use, so dependencies may be declared below their
        // consumers. Nothing here binds rensatroAnalytics, so another loaded module must provide
        // it or resolution fails.
        single<RensatroBleCoordinator> {
            // Arguments are named, and each get() is resolved by the type of its parameter, so
            // reordering the parameters has no effect.
            RensatroBleCoordinator(
                appContext = androidContext(),
                unlockFlow = get(),
                bleCredentialStore = get(),
                logBleRensatroTransactionUseCase = get(),
            )
        }
        single { RensatroBleUnlockFlow(androidContext()) }
        // singleOf resolves every constructor parameter with get(), so each parameter type needs a
        // binding in a loaded module.
        singleOf(::BleCredentialStore)
        single { BleDeviceScanner(androidContext()) }
        singleOf(::SnapshotCache)
        single { BluetoothStateMonitor(androidContext()) }
        singleOf(::IntercomBleCoordinator)
        single { IntercomBleGattUnlockFlow(androidContext(), get()) }
        single {
            // The factory is shared, but every invocation builds a fresh IntercomGattSession for
            // the context it receives.
            SessionFactory { context ->
                IntercomGattSession(context)
            }
        }
        single {
            AccessPointBleUnlockCoordinator(
                bleDeviceScanner = get(),
                intercomBleCoordinator = get(),
                rensatroBleCoordinator = get(),
                proximityDeviceCache = get(),
            )
        }
    }

/**
 * Returns the same module instance on every call, for loading into Koin.
 */
fun getModule(): Module = bleModule
