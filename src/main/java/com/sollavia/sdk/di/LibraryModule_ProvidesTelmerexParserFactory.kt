/*
 * A Dagger Factory for TelmerexParser. Each get() fetches a LogsRepository and a TelmerexResponse
 * from providers and an SB3CommunicationResponseImpl from its factory, then calls
 * providesTelmerexParser.
 */
package com.sollavia.sdk.di

import com.sollavia.sdk.core.repository.LogsRepository
import com.sollavia.sdk.feature.parser.TelmerexResponse
import com.sollavia.sdk.feature.parser.SB3CommunicationResponseImpl
import com.sollavia.sdk.feature.parser.SB3CommunicationResponseImpl_Factory
import dagger.internal.Factory
import dagger.internal.Preconditions
import javax.inject.Provider

/**
 * The SB3 dependency is held as its concrete factory type rather than a Provider<Any>. Its get()
 * result is still cast to SB3CommunicationResponseImpl before use.
 */
public class LibraryModule_ProvidesTelmerexParserFactory(
  private val module: LibraryModule,
  private val logsRepositoryProvider: Provider<Any>,
  private val telmerexResponseProvider: Provider<Any>,
  private val sB3CommunicationResponseFactory: SB3CommunicationResponseImpl_Factory,
) : Factory<Any> {
  override fun get(): Any {

    return Preconditions.checkNotNullFromProvides(module.providesTelmerexParser(logsRepositoryProvider.get() as LogsRepository,
        telmerexResponseProvider.get() as TelmerexResponse,
        sB3CommunicationResponseFactory.get() as SB3CommunicationResponseImpl))
  }
}
