/*
 * A Dagger Factory for UtilsInteractor. Each get() fetches a LogsRepository and then a
 * TelmerexManager, and the second fetch builds the whole manager chain anew. Both values are cast
 * before the module call.
 */
package com.sollavia.sdk.di

import com.sollavia.sdk.core.repository.LogsRepository
import com.sollavia.sdk.feature.TelmerexManager
import dagger.internal.Factory
import dagger.internal.Preconditions
import javax.inject.Provider

public class LibraryModule_ProvideUtilsInteractorFactory(
  private val module: LibraryModule,
  private val logsRepositoryProvider: Provider<Any>,
  private val telmerexManagerProvider: Provider<Any>,
) : Factory<Any> {
  override fun get(): Any {

    return Preconditions.checkNotNullFromProvides(module.provideUtilsInteractor(logsRepositoryProvider.get() as LogsRepository,
        telmerexManagerProvider.get() as TelmerexManager))
  }
}
