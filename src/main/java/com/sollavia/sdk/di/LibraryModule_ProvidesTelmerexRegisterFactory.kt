package com.sollavia.sdk.di

import android.content.Context
import com.sollavia.sdk.core.repository.LogsRepository
import com.sollavia.sdk.feature.backend.manager.TelmerexBackend
import com.sollavia.sdk.feature.register.manager.TelmerexRegister
import com.sollavia.sdk.feature.register.manager.TelmerexRegisterImpl
import com.sollavia.sdk.wrapper.TelmerexWrapper
import javax.inject.Provider
import dagger.internal.Factory
import dagger.internal.Preconditions

/**
 * Provides instances of TelmerexRegister.
 */
class LibraryModule_ProvidesTelmerexRegisterFactory(
          val `module`: LibraryModule,
          val contextProvider: Provider<Context>,
          val logsRepositoryProvider: Provider<LogsRepository>,
          val telmerexWrapperProvider: Provider<TelmerexWrapper>,
          val telmerexBackendProvider: Provider<TelmerexBackend>,
) : Factory<TelmerexRegister> {
  /**
   * Every call builds a new TelmerexRegisterImpl; the four providers are resolved in the order the
   * constructor takes them, and nothing is cached here, so sharing depends on how those providers
   * are scoped.
   */
  public override fun `get`(): TelmerexRegister =
      Preconditions.checkNotNullFromProvides(TelmerexRegisterImpl(contextProvider.get(),
          logsRepositoryProvider.get(), telmerexWrapperProvider.get(), telmerexBackendProvider.get()))
}
