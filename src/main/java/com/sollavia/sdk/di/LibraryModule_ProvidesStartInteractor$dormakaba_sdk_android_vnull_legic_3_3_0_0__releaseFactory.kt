/*
 * Dagger factory for the start interactor: get resolves six providers (context, network service,
 * preferences, TelmerexManager, logs repository, anticlone) in constructor order and returns a new
 * StartInteractorImpl each time, wrapped in a non-null check.
 */
package com.sollavia.sdk.di

import android.content.Context
import com.sollavia.sdk.core.cache.PreferenceService
import com.sollavia.sdk.core.repository.LogsRepository
import com.sollavia.sdk.feature.TelmerexManager
import com.sollavia.sdk.feature.anticlone.Anticlone
import com.sollavia.sdk.feature.start.interactor.StartInteractor
import com.sollavia.sdk.feature.start.interactor.StartInteractorImpl
import com.sollavia.sdk.infrastructure.network.NetworkService
import javax.inject.Provider
import dagger.internal.Factory
import dagger.internal.Preconditions

/**
 * No state beyond the providers, so whether a dependency is shared depends on how its provider is
 * scoped.
 */
internal class `LibraryModule_ProvidesStartInteractor$dormakaba_sdk_android_vnull_legic_3_3_0_0__releaseFactory`(
    val `module`: LibraryModule,
    val contextProvider: Provider<Context>,
    val networkServiceProvider: Provider<NetworkService>,
    val preferenceServiceProvider: Provider<PreferenceService>,
    val telmerexManagerProvider: Provider<TelmerexManager>,
    val logsRepositoryProvider: Provider<LogsRepository>,
    val anticloneProvider: Provider<Anticlone>,
) : Factory<StartInteractor> {
  /**
   * Providers are resolved left to right, so an exception in an earlier one stops the later ones
   * from being called.
   */
  public override fun `get`(): StartInteractor =
      Preconditions.checkNotNullFromProvides(StartInteractorImpl(contextProvider.get(),
      networkServiceProvider.get(), preferenceServiceProvider.get(), telmerexManagerProvider.get(),
      logsRepositoryProvider.get(), anticloneProvider.get()))
}
