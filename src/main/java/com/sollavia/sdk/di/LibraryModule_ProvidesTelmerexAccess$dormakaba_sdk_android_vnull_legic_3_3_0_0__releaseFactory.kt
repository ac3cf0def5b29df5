/*
 * A Dagger Factory for TelmerexAccess. Each get() fetches five dependencies, casts them and calls
 * providesTelmerexAccess with them.
 */
package com.sollavia.sdk.di

import android.content.Context
import com.sollavia.sdk.core.cache.PreferenceService
import com.sollavia.sdk.core.repository.LogsRepository
import com.sollavia.sdk.feature.parser.TelmerexParser
import com.sollavia.sdk.wrapper.TelmerexWrapper
import dagger.internal.Factory
import dagger.internal.Preconditions
import javax.inject.Provider

internal class `LibraryModule_ProvidesTelmerexAccess$dormakaba_sdk_android_vnull_legic_3_3_0_0__releaseFactory`(
  private val module: LibraryModule,
  private val contextProvider: Provider<Any>,
  private val logsRepositoryProvider: Provider<Any>,
  private val telmerexWrapperProvider: Provider<Any>,
  private val preferenceServiceProvider: Provider<Any>,
  private val telmerexParserProvider: Provider<Any>,
) : Factory<Any> {
  override fun get(): Any {

    // The Context comes first here, unlike in the backend factory, matching
    // providesTelmerexAccess's parameter order. The parser fetch builds a new parser for this
    // access instance, and a wrong type throws ClassCastException.
    return Preconditions.checkNotNullFromProvides(module.providesTelmerexAccess(contextProvider.get() as Context,
        logsRepositoryProvider.get() as LogsRepository, telmerexWrapperProvider.get() as TelmerexWrapper,
        preferenceServiceProvider.get() as PreferenceService, telmerexParserProvider.get() as TelmerexParser))
  }
}
