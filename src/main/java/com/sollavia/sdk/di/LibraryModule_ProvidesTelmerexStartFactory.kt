package com.sollavia.sdk.di

import android.content.Context
import com.sollavia.sdk.core.repository.LogsRepository
import com.sollavia.sdk.feature.access.manager.TelmerexAccess
import com.sollavia.sdk.feature.backend.manager.TelmerexBackend
import com.sollavia.sdk.feature.backend.wallet.TelmerexWalletBackend
import com.sollavia.sdk.feature.register.manager.TelmerexRegister
import com.sollavia.sdk.feature.start.manager.TelmerexStart
import com.sollavia.sdk.feature.start.manager.TelmerexStartImpl
import com.sollavia.sdk.feature.utils.manager.TelmerexUtils
import com.sollavia.sdk.wrapper.TelmerexWrapper
import javax.inject.Provider
import dagger.internal.Factory
import dagger.internal.Preconditions

/**
 * Provides TelmerexStart.
 */
class LibraryModule_ProvidesTelmerexStartFactory(
          val `module`: LibraryModule,
          val contextProvider: Provider<Context>,
          val logsRepositoryProvider: Provider<LogsRepository>,
          val telmerexWrapperProvider: Provider<TelmerexWrapper>,
          val telmerexRegisterProvider: Provider<TelmerexRegister>,
          val telmerexAccessProvider: Provider<TelmerexAccess>,
          val telmerexBackendProvider: Provider<TelmerexBackend>,
          val telmerexUtilsProvider: Provider<TelmerexUtils>,
          val telmerexWalletBackendProvider: Provider<TelmerexWalletBackend>,
) : Factory<TelmerexStart> {
  /**
   * Each call resolves all eight providers and builds a new TelmerexStartImpl. Register, access,
   * backend, utils and wallet backend are fetched again every time, so the start manager only
   * shares them with others if those providers are scoped.
   */
  public override fun `get`(): TelmerexStart = Preconditions.checkNotNullFromProvides(
      TelmerexStartImpl(contextProvider.get(),
      logsRepositoryProvider.get(), telmerexWrapperProvider.get(), telmerexRegisterProvider.get(),
      telmerexAccessProvider.get(), telmerexBackendProvider.get(), telmerexUtilsProvider.get(),
      telmerexWalletBackendProvider.get()))
}
