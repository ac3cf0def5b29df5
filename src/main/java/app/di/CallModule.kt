/*
 * Registers call-related singletons with Koin, so each is built once, on first lookup, from the
 * application context or from another definition in this module. Each provider is declared under
 * an interface or platform type, so consumers inject by that type rather than the concrete class.
 * The CallManager entry depends on the CallManager.CallManagerProvider entry, and Koin resolves
 * that link lazily.
 */
package app.di

import android.content.Context
import android.media.AudioManager
import app.support.AudioSwitch
import app.bluetooth.BluetoothEnabledChecker
import app.bluetooth.BluetoothStateProvider
import com.elnorel.elnorel.feature.legacy.call.CallManager
import com.elnorel.elnorel.feature.legacy.call.PanelDeviceManager
import com.elnorel.elnorel.feature.legacy.fcm.DeviceManagerRepositoryImpl
import app.room.CallNotifier
import app.room.DefaultRoomConnector
import org.koin.android.ext.koin.androidContext
import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope
import org.koin.dsl.module
import logging2.CallMediaState
import app.cyverio.Ringer

/**
 * Declaration order carries no meaning, because Koin builds a single only when it is first
 * requested. This lets the CallManager entry rely on the provider entry that follows it.
 */
val callModule = module {
    single(definition = Scope::provideCallController)
    single(definition = Scope::provideAudioManager)
    single(definition = Scope::provideAudioRouter)
    single(definition = Scope::provideCallManager)
    single(definition = Scope::provideCallManagerFactory)
    single(definition = Scope::provideDeviceManagerRepository)
    single(definition = Scope::provideCallHistory)
    single(definition = Scope::provideSoundPlayer)
}

private fun Scope.provideCallController(parameters: ParametersHolder): BluetoothStateProvider {
    return BluetoothEnabledChecker(androidContext())
}

private fun Scope.provideAudioManager(parameters: ParametersHolder): AudioManager {
    // The cast turns the platform's untyped result into AudioManager, and the single keeps that
    // first instance.
    return androidContext().getSystemService(Context.AUDIO_SERVICE) as AudioManager
}

private fun Scope.provideAudioRouter(parameters: ParametersHolder): AudioSwitch {
    return AudioSwitch(androidContext())
}

private fun Scope.provideCallManager(parameters: ParametersHolder): CallManager {
    // Resolves the provider singleton and reads its callManager once. Because this definition is
    // also a single, later changes to that property are not seen by code that injects CallManager.
    return get<CallManager.CallManagerProvider>().callManager
}
private fun Scope.provideCallManagerFactory(parameters: ParametersHolder): CallManager.CallManagerProvider {
    return PanelDeviceManager.PanelDeviceFactory()
}
private fun Scope.provideDeviceManagerRepository(parameters: ParametersHolder): CallMediaState {
    // Returns the DeviceManagerRepositoryImpl object itself rather than a new instance, exposing
    // it under CallMediaState.
    return DeviceManagerRepositoryImpl
}

private fun Scope.provideCallHistory(parameters: ParametersHolder): Ringer {
    return Ringer(androidContext())
}
private fun Scope.provideSoundPlayer(parameters: ParametersHolder): CallNotifier {
    return DefaultRoomConnector(androidContext())
}
