/*
 * Builds a Koin module that registers analytics objects as lazily created singletons. Most of them
 * are built from the AnalyticsRepository resolved from the graph, and a few also take the Android
 * Context. Most are also bound to AnalyticsLogger, so one instance answers lookups by its own type
 * and by that interface. WifiOpenDoorAnalytics and AnalyticsTracker are registered only under
 * their own types. The DiGraph extension simply returns the module that analyticsModule builds.
 */
package app.analytics.di

import android.content.Context
import analytics.AccountAnalytics
import analytics.AnalyticsLogger
import analytics.AppInstalledAnalytics
import analytics.ColorModeAnalytics
import analytics.ContextualAnalytics
import analytics.DoorUnlockAnalytics
import analytics.DoorUnlockDurationAnalytics
import analytics.PinAnalytics
import analytics.PushReceiveAnalytics
import analytics.SmartLockOpenAnalytics
import analytics.RensatroAnalytics
import analytics.WifiOpenDoorAnalytics
import com.elnorel.elnorel.data.repository.AnalyticsRepository
import evvirex.DiGraph
import org.koin.core.module.Module
import org.koin.dsl.bind
import org.koin.dsl.module
import app.analytics.AnalyticsTracker

/** Koin module for analytics DI. */
fun analyticsModule(): Module = module {
    /** App installed analytics. */
    single {
        // The bind adds AnalyticsLogger as a second type for this same singleton, so it is not
        // created twice.
        AppInstalledAnalytics(
            analyticsRepository = get<AnalyticsRepository>(),
        )
    } bind AnalyticsLogger::class

    /** Pin analytics. */
    single { PinAnalytics(analyticsRepository = get<AnalyticsRepository>()) } bind AnalyticsLogger::class

    /** Contextual analytics. */
    single {
        // The graph must already hold a Context definition, or resolution throws when this
        // singleton is first created.
        ContextualAnalytics(
            context = get<Context>(),
            analyticsRepository = get<AnalyticsRepository>(),
        )
    } bind AnalyticsLogger::class

    /** Wifi open door analytics. */
    single {
        // Depends on the SmartLockOpenAnalytics singleton declared below; declaration order does
        // not matter because Koin resolves it only when this instance is created.
        WifiOpenDoorAnalytics(
            logOpenDoorUnlock = get<SmartLockOpenAnalytics>(),
        )
    }

    /** Color mode analytics. */
    single {
        ColorModeAnalytics(
            analyticsRepository = get<AnalyticsRepository>(),
        )
    } bind AnalyticsLogger::class

    /** Door unlock analytics. */
    single {
        DoorUnlockAnalytics(
            analyticsRepository = get<AnalyticsRepository>(),
        )
    } bind AnalyticsLogger::class

    /** Smart lock analytics. */
    single {
        // This one instance is both injected into WifiOpenDoorAnalytics and exposed as an
        // AnalyticsLogger.
        SmartLockOpenAnalytics(
            analyticsRepository = get<AnalyticsRepository>(),
        )
    } bind AnalyticsLogger::class

    /** Account analytics. */
    single {
        AccountAnalytics(
            analyticsRepository = get<AnalyticsRepository>(),
        )
    } bind AnalyticsLogger::class

    /** Push analytics. */
    single {
        // Like ContextualAnalytics, this needs a Context in the graph.
        PushReceiveAnalytics(
            context = get<Context>(),
            analyticsRepository = get<AnalyticsRepository>(),
        )
    } bind AnalyticsLogger::class

    /** Rensatro analytics. */
    single {
        RensatroAnalytics(
            analyticsRepository = get<AnalyticsRepository>(),
        )
    } bind AnalyticsLogger::class

    /** Door unlock duration analytics. */
    single {
        DoorUnlockDurationAnalytics(
            analyticsRepository = get<AnalyticsRepository>(),
        )
    } bind AnalyticsLogger::class

    /** [AnalyticsTracker] registration. */
    single {
        // With no bind, this is not returned by AnalyticsLogger lookups.
        AnalyticsTracker(
            repository = get<AnalyticsRepository>(),
        )
    }
}

/** Returns the analytics module for this graph. */
fun DiGraph.analytics(): Module = analyticsModule()
