/*
 * Registers notification-related singletons with Koin in two styles: singleOf with a constructor
 * reference, whose arguments Koin fills from other definitions, and single with a Scope provider
 * function that builds from the application context. Each singleOf block runs a BeanDefinition
 * extension that adds an interface to secondaryTypes, so one cached instance answers lookups by
 * both its concrete class and that interface. Provider functions declare only their return type,
 * so those beans are found by that type alone.
 */
package app.di

import androidx.core.app.NotificationManagerCompat
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import notification.builder.NotificationBuilderProvider
import notification.builder.NotificationBuilderRouter
import com.elnorel.elnorel.core.notification.PushNotificationManagerImpl
import com.elnorel.elnorel.core.notification.resolver.CallStatusHandlerImpl
import com.elnorel.elnorel.core.notification.resolver.NotificationItemResolverImpl
import notification.CallStatusHandler
import notification.NotificationItemResolver
import org.koin.android.ext.koin.androidContext
import org.koin.core.definition.BeanDefinition
import org.koin.core.module.dsl.singleOf
import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope
import org.koin.dsl.module
import push.PushNotificationManager
import image.ResultCallback
import image.GlideImageLoader

val notificationModule = module {
    // CallStatusHandlerImpl's constructor parameters must all be resolvable from loaded modules
    // when it is first looked up, or creation fails at that moment rather than at startup.
    singleOf(::CallStatusHandlerImpl) {
        bindCallSettings()
    }
    singleOf(::GlideImageLoader) {
        bindCallRepository()
    }
    single(definition = Scope::provideLocalBroadcastManager)
    single(definition = Scope::provideCallPreferences)
    singleOf(::NotificationItemResolverImpl) {
        bindNotificationPreferences()
    }
    single(definition = Scope::provideNotificationManager)
    singleOf(::PushNotificationManagerImpl) {
        bindPushSettings()
    }
}

/**
 * Appending to the existing secondaryTypes list, rather than replacing it, keeps any binding
 * already present on the definition.
 */
private fun BeanDefinition<CallStatusHandlerImpl>.bindCallSettings() {
    secondaryTypes = secondaryTypes + CallStatusHandler::class
}

/**
 * Lookups by ResultCallback (the notifications' bitmap downloader) resolve to this same loader.
 */
private fun BeanDefinition<GlideImageLoader>.bindCallRepository() {
    secondaryTypes = secondaryTypes + ResultCallback::class
}

private fun Scope.provideLocalBroadcastManager(parameters: ParametersHolder): LocalBroadcastManager {
    // getInstance hands back the process-wide broadcaster, so this single adds no second instance.
    return LocalBroadcastManager.getInstance(androidContext())
}

private fun Scope.provideCallPreferences(parameters: ParametersHolder): NotificationBuilderProvider {
    // Built with no arguments, so it draws nothing from the container.
    return NotificationBuilderRouter()
}

private fun BeanDefinition<NotificationItemResolverImpl>.bindNotificationPreferences() {
    secondaryTypes = secondaryTypes + NotificationItemResolver::class
}

private fun Scope.provideNotificationManager(parameters: ParametersHolder): NotificationManagerCompat {
    // from wraps the context's notification service, and caching it as a single means every
    // consumer shares that wrapper.
    return NotificationManagerCompat.from(androidContext())
}

private fun BeanDefinition<PushNotificationManagerImpl>.bindPushSettings() {
    // Without this binding, injecting PushNotificationManager would fail, since singleOf registers
    // only the concrete class.
    secondaryTypes = secondaryTypes + PushNotificationManager::class
}
