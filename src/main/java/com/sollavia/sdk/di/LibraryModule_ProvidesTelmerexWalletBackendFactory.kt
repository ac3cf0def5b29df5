package com.sollavia.sdk.di

import android.content.Context
import com.sollavia.sdk.core.repository.LogsRepository
import com.sollavia.sdk.feature.backend.wallet.TelmerexWalletBackend
import com.sollavia.sdk.feature.backend.wallet.TelmerexWalletBackendImpl
import com.sollavia.sdk.wrapper.TelmerexWrapper
import javax.inject.Provider
import dagger.internal.Factory
import dagger.internal.Preconditions

/**
 * Provides TelmerexWalletBackend.
 */
class LibraryModule_ProvidesTelmerexWalletBackendFactory(
          val `module`: LibraryModule,
          val logsRepositoryProvider: Provider<LogsRepository>,
          val telmerexWrapperProvider: Provider<TelmerexWrapper>,
          val contextProvider: Provider<Context>,
) : Factory<TelmerexWalletBackend> {
  /**
   * Resolution order here is logs, wrapper, context, while TelmerexWalletBackendImpl expects context
   * first. The locals keep each value in its right constructor slot.
   */
  public override fun `get`(): TelmerexWalletBackend {
    val logsRepository = logsRepositoryProvider.get()
    val telmerexWrapper = telmerexWrapperProvider.get()
    val context = contextProvider.get()
    return Preconditions.checkNotNullFromProvides(TelmerexWalletBackendImpl(context, logsRepository,
        telmerexWrapper))
  }
}
