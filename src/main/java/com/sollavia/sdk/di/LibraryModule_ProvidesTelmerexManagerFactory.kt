/*
 * A Dagger Factory for TelmerexManager. Each get() fetches the start, register, access, backend,
 * utils and wallet backend parts and passes them to providesTelmerexManager.
 */
package com.sollavia.sdk.di

import com.sollavia.sdk.feature.access.manager.TelmerexAccess
import com.sollavia.sdk.feature.backend.manager.TelmerexBackend
import com.sollavia.sdk.feature.backend.wallet.TelmerexWalletBackend
import com.sollavia.sdk.feature.register.manager.TelmerexRegister
import com.sollavia.sdk.feature.start.manager.TelmerexStart
import com.sollavia.sdk.feature.utils.manager.TelmerexUtils
import dagger.internal.Factory
import dagger.internal.Preconditions
import javax.inject.Provider

public class LibraryModule_ProvidesTelmerexManagerFactory(
  private val module: LibraryModule,
  private val telmerexStartProvider: Provider<Any>,
  private val telmerexRegisterProvider: Provider<Any>,
  private val telmerexAccessProvider: Provider<Any>,
  private val telmerexBackendProvider: Provider<Any>,
  private val telmerexUtilsProvider: Provider<Any>,
  private val telmerexWalletBackendProvider: Provider<Any>,
) : Factory<Any> {
  override fun get(): Any {

    // Every call fetches all six parts again, so each manager gets its own access and backend,
    // each with a separate parser. The casts must follow the parameter order; a mismatch throws
    // ClassCastException, and a null result throws from checkNotNullFromProvides.
    return Preconditions.checkNotNullFromProvides(module.providesTelmerexManager(telmerexStartProvider.get() as TelmerexStart,
        telmerexRegisterProvider.get() as TelmerexRegister, telmerexAccessProvider.get() as TelmerexAccess,
        telmerexBackendProvider.get() as TelmerexBackend, telmerexUtilsProvider.get() as TelmerexUtils,
        telmerexWalletBackendProvider.get() as TelmerexWalletBackend))
  }
}
