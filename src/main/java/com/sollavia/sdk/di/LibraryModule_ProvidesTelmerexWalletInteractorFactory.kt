package com.sollavia.sdk.di

import com.sollavia.sdk.feature.TelmerexManager
import com.sollavia.sdk.feature.wallet.interactor.TelmerexWalletInteractor
import com.sollavia.sdk.feature.wallet.interactor.TelmerexWalletInteractorImpl
import com.sollavia.sdk.wrapper.TelmerexWrapper
import javax.inject.Provider
import dagger.internal.Factory
import dagger.internal.Preconditions

/**
 * Provides TelmerexWalletInteractor.
 */
class LibraryModule_ProvidesTelmerexWalletInteractorFactory(
          val `module`: LibraryModule,
          val telmerexManagerProvider: Provider<TelmerexManager>,
          val telmerexWrapperProvider: Provider<TelmerexWrapper>,
) : Factory<TelmerexWalletInteractor> {
  /**
   * Builds a new interactor on every call, passing the TelmerexManager first and the TelmerexWrapper
   * second, as the constructor expects.
   */
  public override fun `get`(): TelmerexWalletInteractor =
      Preconditions.checkNotNullFromProvides(TelmerexWalletInteractorImpl(telmerexManagerProvider.get(),
      telmerexWrapperProvider.get()))
}
