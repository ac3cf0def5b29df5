/*
 * Declares the Koin dependency graph as one module value that the container loads at startup. Most
 * entries are singletons built lazily on first request. The constructor arguments of singleOf
 * entries are resolved from other definitions in the graph, so every type those constructors take
 * must itself be registered where the container can see it. Entries written as single<Interface>
 * expose only the interface type, so callers must ask for the interface rather than the
 * implementation. Several builders call androidContext(), which requires the Android context to
 * have been supplied to the container before any of them is resolved.
 */
package app.di

import android.content.Context
import android.content.SharedPreferences
import app.camera.CameraApiUrls
import app.camera.EnvironmentProvider
import custom.CustomEnvironmentProvider
import app.camera.MaintenanceApiUrls
import com.elnorel.elnorel.feature.auth.core.AppAuthHandler
import com.elnorel.elnorel.feature.auth.mfa.MfaSetupNavigator
import com.elnorel.elnorel.feature.onboarding.maintenance.MaintenanceAiOnboardingPreferences
import com.elnorel.elnorel.utils.BleBuildingPromptPolicy
import com.elnorel.elnorel.utils.BlePermissionPromptHelper
import com.elnorel.elnorel.utils.CameraCacheManager
import com.elnorel.elnorel.utils.CurrentUserProvider
import com.elnorel.elnorel.utils.JavaGraphQLHelper
import com.elnorel.elnorel.utils.LogOutManager
import com.elnorel.elnorel.utils.MobileDeviceInfoProvider
import com.elnorel.elnorel.utils.SecurePreferencesImpl
import com.elnorel.elnorel.utils.SharedPreferencesUtil
import com.elnorel.elnorel.utils.network.NetworkMonitorImpl
import com.google.firebase.remoteconfig.FirebaseRemoteConfig
import common.DefaultDispatcherProvider
import app.logging2.DispatcherProvider
import app.logging2.ForwardingLogger
import common.Logger
import network2.DoorLogRepository
import doorlog.DoorLogRepositoryImpl
import app.api.mapper.EventMapper
import mapper.EventMapperImpl
import image.ImageLoader
import image.GlideImageLoader
import navigation.MfaNavigator
import network.NetworkMonitor
import activity.ActivityNotificationsCounter
import activity.MissedCountStoreImpl
import org.koin.android.ext.koin.androidContext
import org.koin.core.module.Module
import org.koin.core.module.dsl.bind
import org.koin.core.module.dsl.factoryOf
import org.koin.core.module.dsl.singleOf
import org.koin.core.qualifier.named
import org.koin.dsl.module
import app.player.PlayerHolder
import app.auth.config.SharedPreferencesUtil2
import profilebanner.PhotoBannerPolicy
import fullstory.FullStoryManager
import fullstory.FullStoryServiceImpl
import fullstory.SessionRecorder
import resources.ResourceFetcher
import app.ui.snackbar.SnackbarFactory
import app.support.BluetoothPermissionManager
import app.support.Checkable
import app.support.GeofenceManager
import support.LockSupportsCheckable
import app.support.PermissionsManager
import app.support.PinValidator
import app.support.ResourceStringProvider
import app.support.ResourceStrings
import app.support.KeyValueStore
import app.support.TelephonyCallDetector
import app.support.TenantStore
import app.support.TenantRepositoryImpl
import app.support.VibrationHelper
import app.support.Refreshable
import app.support.VibrationManager
import app.salto.auth.ElsaNixManager

/**
 * Definitions here are only recipes: nothing is constructed until something resolves it, so a
 * failing constructor surfaces at first injection rather than when the module loads.
 */
val appModule: Module = module {
    singleOf(::AppAuthHandler)
    singleOf(::BleBuildingPromptPolicy)
    singleOf(::BlePermissionPromptHelper)
    singleOf(::BluetoothPermissionManager)
    singleOf(::CameraCacheManager)
    singleOf(::CameraApiUrls)
    singleOf(::PlayerHolder)
    // The bind call registers the same instance under DispatcherProvider as well as under its own
    // class, so both lookups share one object.
    singleOf(::DefaultDispatcherProvider) { bind<DispatcherProvider>() }
    singleOf(::ElsaNixManager)
    singleOf(::EnvironmentProvider)
    singleOf(::CustomEnvironmentProvider)
    // getInstance returns the Remote Config of the default Firebase app, so Firebase must already
    // be initialized when this is first resolved.
    single { FirebaseRemoteConfig.getInstance() }
    // This is the only factory here: each injection gets a new GeofenceManager, so no state is
    // shared between consumers.
    factoryOf(::GeofenceManager)
    singleOf(::VibrationHelper)
    singleOf(::JavaGraphQLHelper)
    singleOf(::LogOutManager)
    singleOf(::MaintenanceApiUrls)
    singleOf(::MaintenanceAiOnboardingPreferences)
    singleOf(::MobileDeviceInfoProvider)
    single<NetworkMonitor> { NetworkMonitorImpl(androidContext()) }
    singleOf(::PhotoBannerPolicy)
    singleOf(::PinValidator)
    // The session recording that AnalyticsRepository drives.
    singleOf(::FullStoryManager)
    single<SessionRecorder> { FullStoryServiceImpl() }
    single<ResourceStrings> { ResourceStringProvider(androidContext()) }
    singleOf(::ResourceFetcher)
    singleOf(::SnackbarFactory)
    single<KeyValueStore> { SecurePreferencesImpl(androidContext()) }
    singleOf(::SharedPreferencesUtil)
    singleOf(::LockSupportsCheckable)
    singleOf(::PermissionsManager)
    // Registered under the Logger interface, so the ForwardingLogger class cannot be injected by
    // its own type.
    single<Logger> { ForwardingLogger() }
    single<ActivityNotificationsCounter> {
        val prefs = androidContext().getSharedPreferences("activity_notifications_counter", Context.MODE_PRIVATE)
        // The !! turns a null result into a NullPointerException at first resolution instead of
        // passing null into the store.
        MissedCountStoreImpl(prefs!!)
    }
    single<EventMapper> { EventMapperImpl(androidContext()) }
    single<TenantStore> { TenantRepositoryImpl() }
    singleOf(::CurrentUserProvider)
    single<DoorLogRepository> { DoorLogRepositoryImpl(androidContext()) }
    single<ImageLoader> { GlideImageLoader(androidContext()) }
    single<Refreshable> { VibrationManager(androidContext()) }
    single<Checkable> { TelephonyCallDetector(androidContext()) }
    single<MfaNavigator> { MfaSetupNavigator(androidContext()) }
    // The two SharedPreferences bindings differ only by qualifier, so consumers must request them
    // with the matching named value; an unqualified SharedPreferences lookup matches neither.
    single<SharedPreferences>(named("DefaultSharedPrefs")) {
        SharedPreferencesUtil2.getDefaultPreferences(androidContext())
    }
    // Backed by the environment-switch preferences file.
    single<SharedPreferences>(named("ReviewAppSharedPrefs")) {
        androidContext().getSharedPreferences("change_environment_prefs", Context.MODE_PRIVATE)
    }
}
