/*
 * A Dagger Factory for AccessInteractor. Each get() fetches five dependencies, casts them and
 * hands them to providesAccessInteractor in the same order as its parameters.
 */
package com.sollavia.sdk.di

import com.sollavia.sdk.core.cache.PreferenceService
import com.sollavia.sdk.core.repository.LogsRepository
import com.sollavia.sdk.feature.TelmerexManager
import com.sollavia.sdk.feature.anticlone.Anticlone
import com.sollavia.sdk.feature.utils.interactor.UtilsInteractor
import dagger.internal.Factory
import dagger.internal.Preconditions
import javax.inject.Provider

internal class `LibraryModule_ProvidesAccessInteractor$dormakaba_sdk_android_vnull_legic_3_3_0_0__releaseFactory`(
  private val module: LibraryModule,
  private val anticloneProvider: Provider<Any>,
  private val preferenceServiceProvider: Provider<Any>,
  private val telmerexManagerProvider: Provider<Any>,
  private val logsRepositoryProvider: Provider<Any>,
  private val utilsInteractorProvider: Provider<Any>,
) : Factory<Any> {
  override fun get(): Any {

    // The arguments are fetched left to right: anticlone, preferences, manager, logs, then utils.
    // The utils fetch builds its own TelmerexManager, separate from the third argument. A value of
    // the wrong type throws ClassCastException, and a null result throws from
    // checkNotNullFromProvides.
    return Preconditions.checkNotNullFromProvides(module.providesAccessInteractor(anticloneProvider.get() as Anticlone,
        preferenceServiceProvider.get() as PreferenceService, telmerexManagerProvider.get() as TelmerexManager,
        logsRepositoryProvider.get() as LogsRepository, utilsInteractorProvider.get() as UtilsInteractor))
  }
}
