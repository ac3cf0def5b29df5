/*
 * A Dagger Factory for LogsInteractor. Each get() fetches a LogsRepository, casts it and passes it
 * to provideLogsInteractor. A null result fails checkNotNullFromProvides.
 */
package com.sollavia.sdk.di

import com.sollavia.sdk.core.repository.LogsRepository
import dagger.internal.Factory
import dagger.internal.Preconditions
import javax.inject.Provider

public class LibraryModule_ProvideLogsInteractorFactory(
  private val module: LibraryModule,
  private val logsRepositoryProvider: Provider<Any>,
) : Factory<Any> {
  public override fun get(): Any {

    return Preconditions.checkNotNullFromProvides(module.provideLogsInteractor(logsRepositoryProvider.get() as LogsRepository))

  }
}
