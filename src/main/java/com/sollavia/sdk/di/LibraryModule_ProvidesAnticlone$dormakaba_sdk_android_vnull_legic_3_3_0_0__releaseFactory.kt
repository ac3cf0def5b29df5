/*
 * A Dagger Factory for Anticlone. Each get() fetches a Context, NetworkService, PreferenceService
 * and LogsRepository, casts each one and passes them to providesAnticlone.
 */
package com.sollavia.sdk.di

import android.content.Context
import com.sollavia.sdk.core.cache.PreferenceService
import com.sollavia.sdk.core.repository.LogsRepository
import com.sollavia.sdk.infrastructure.network.NetworkService
import dagger.internal.Factory
import dagger.internal.Preconditions
import javax.inject.Provider

internal class `LibraryModule_ProvidesAnticlone$dormakaba_sdk_android_vnull_legic_3_3_0_0__releaseFactory`(
  private val module: LibraryModule,
  private val contextProvider: Provider<Any>,
  private val networkServiceProvider: Provider<Any>,
  private val preferenceServiceProvider: Provider<Any>,
  private val logsRepositoryProvider: Provider<Any>,
) : Factory<Any> {
  override fun get(): Any {

    // The argument order must match providesAnticlone exactly. Fetching NetworkService also
    // creates a new NetworkServiceImpl over a ConnectivityManager, and a null result fails
    // checkNotNullFromProvides.
    return Preconditions.checkNotNullFromProvides(module.providesAnticlone(contextProvider.get() as Context,
        networkServiceProvider.get() as NetworkService, preferenceServiceProvider.get() as
        PreferenceService, logsRepositoryProvider.get() as LogsRepository))
  }
}
