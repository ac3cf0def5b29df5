/*
 * Dagger factory for the logs repository that combines context, local data source and Gson into a
 * new LogsRepositoryImpl on each get call.
 */
package com.sollavia.sdk.di

import android.content.Context
import com.sollavia.sdk.core.repository.LogsRepository
import com.sollavia.sdk.core.repository.LogsRepositoryImpl
import com.sollavia.sdk.core.repository.datasource.LogsLocalDataSource
import com.google.gson.Gson
import javax.inject.Provider
import dagger.internal.Factory
import dagger.internal.Preconditions

internal class RepositoryModule_ProvidesLogsRepositoryFactory(
    val repositoryModule: RepositoryModule,
    val contextProvider: Provider<Context>,
    val localDataSourceProvider: Provider<LogsLocalDataSource>,
    val gsonProvider: Provider<Gson>,
) : Factory<LogsRepository> {
  /**
   * checkNotNullFromProvides throws a NullPointerException if the built value is null, so callers
   * never receive a null repository.
   */
  public override fun `get`(): LogsRepository = Preconditions.checkNotNullFromProvides(
      LogsRepositoryImpl(contextProvider.get(), localDataSourceProvider.get(), gsonProvider.get()))
}
