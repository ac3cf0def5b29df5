package com.sollavia.sdk.di

import com.sollavia.sdk.core.repository.LogsRepository
import com.sollavia.sdk.feature.parser.TelmerexResponse
import com.sollavia.sdk.feature.parser.TelmerexResponseImpl
import javax.inject.Provider
import dagger.internal.Factory
import dagger.internal.Preconditions

/**
 * Provides TelmerexResponse.
 */
class LibraryModule_ProvidesTelmerexResponseFactory(
          val `module`: LibraryModule,
          val logsRepositoryProvider: Provider<LogsRepository>,
) : Factory<TelmerexResponse> {
  /**
   * Builds a new TelmerexResponseImpl per call; the logs repository is its only dependency.
   */
  public override fun `get`(): TelmerexResponse =
      Preconditions.checkNotNullFromProvides(TelmerexResponseImpl(logsRepositoryProvider.get()))
}
