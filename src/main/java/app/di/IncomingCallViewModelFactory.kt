/*
 * Creates an IncomingCallViewModel from fourteen dependencies, each resolved by type from the Koin
 * scope in the order listed and then passed by name. If any one definition is missing, get throws
 * and the constructor is never reached, so the result is either a fully wired view model or an
 * exception.
 */
package app.di

import android.media.AudioManager
import androidx.lifecycle.ViewModel
import app.bluetooth.BluetoothStateProvider
import logging2.CallMediaState
import app.cyverio.Ringer
import com.elnorel.elnorel.data.repository.AnalyticsRepository
import com.elnorel.elnorel.feature.incoming_call.IncomingCallViewModel
import com.elnorel.elnorel.feature.legacy.call.CallManager
import app.logging2.DispatcherProvider
import kotlin.jvm.functions.Function2
import app.room.CallNotifier
import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope
import account.terms.CallService
import app.support.AudioSwitch
import app.support.GeofenceManager
import app.support.PermissionsManager
import app.support.ResourceStrings

internal class IncomingCallViewModelFactory : Function2<Scope, ParametersHolder, ViewModel> {
    override fun invoke(scope: Scope, params: ParametersHolder): ViewModel {
        val audioSwitch = scope.get<AudioSwitch>()
        val callNotifier = scope.get<CallNotifier>()
        val ringer = scope.get<Ringer>()
        // Both the nested CallManagerProvider type and CallManager itself are resolved; they fill
        // deviceManagerFactory and deviceManager respectively.
        val callManagerProvider = scope.get<CallManager.CallManagerProvider>()
        val callManager = scope.get<CallManager>()
        val bluetoothStateProvider = scope.get<BluetoothStateProvider>()
        val callMediaState = scope.get<CallMediaState>()
        val dispatcherProvider = scope.get<DispatcherProvider>()
        // AudioManager is an Android system type, so the scope needs its own definition for it;
        // get does not fetch system services on its own.
        val audioManager = scope.get<AudioManager>()
        val resourceStrings = scope.get<ResourceStrings>()
        val permissionsManager = scope.get<PermissionsManager>()
        val callService = scope.get<CallService>()
        val geofenceManager = scope.get<GeofenceManager>()
        val analyticsRepository = scope.get<AnalyticsRepository>()
        // Several arguments take types under other names: CallNotifier fills twilioRoomManager,
        // Ringer fills ringtoneManager, BluetoothStateProvider fills accountPreferencesWrapper,
        // CallMediaState fills deviceManagerRepository and GeofenceManager fills geofenceBuilder.
        return IncomingCallViewModel(
            audioSwitch = audioSwitch,
            twilioRoomManager = callNotifier,
            ringtoneManager = ringer,
            deviceManagerFactory = callManagerProvider,
            deviceManager = callManager,
            accountPreferencesWrapper = bluetoothStateProvider,
            deviceManagerRepository = callMediaState,
            dispatcherProvider = dispatcherProvider,
            audioManager = audioManager,
            resourceProvider = resourceStrings,
            permissionsManager = permissionsManager,
            graphQLRepository = callService,
            geofenceBuilder = geofenceManager,
            analyticsRepository = analyticsRepository
        )
    }
}
