package com.sollavia.sdk.di

import android.content.Context
import com.sollavia.sdk.core.repository.LogsRepository
import com.sollavia.sdk.feature.parser.TelmerexParser
import com.sollavia.sdk.wrapper.TelmerexWrapper
import dagger.internal.Factory
import dagger.internal.Preconditions
import javax.inject.Provider

public class LibraryModule_ProvidesTelmerexBackendFactory(
  private val module: LibraryModule,
  private val logsRepositoryProvider: Provider<Any>,
  private val telmerexWrapperProvider: Provider<Any>,
  private val contextProvider: Provider<Any>,
  private val telmerexParserProvider: Provider<Any>,
) : Factory<Any> {
  override fun get(): Any {

    // The Context is third here, matching providesTelmerexBackend's parameters. Each get() refetches
    // all four values, and a wrong type fails its cast.
    return Preconditions.checkNotNullFromProvides(module.providesTelmerexBackend(logsRepositoryProvider.get() as LogsRepository,
        telmerexWrapperProvider.get() as TelmerexWrapper, contextProvider.get() as Context,
        telmerexParserProvider.get() as TelmerexParser))
  }
}
