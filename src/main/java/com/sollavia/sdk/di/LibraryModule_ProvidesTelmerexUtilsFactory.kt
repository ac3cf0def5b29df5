/*
 * Dagger factory for TelmerexUtils that resolves its three providers into locals, then builds a
 * new TelmerexUtilsImpl on each call.
 */
package com.sollavia.sdk.di

import android.content.Context
import com.sollavia.sdk.core.repository.LogsRepository
import com.sollavia.sdk.feature.utils.manager.TelmerexUtils
import com.sollavia.sdk.feature.utils.manager.TelmerexUtilsImpl
import com.sollavia.sdk.wrapper.TelmerexWrapper
import javax.inject.Provider
import dagger.internal.Factory
import dagger.internal.Preconditions

/**
 * Provides TelmerexUtils.
 */
class LibraryModule_ProvidesTelmerexUtilsFactory(
          val `module`: LibraryModule,
          val telmerexWrapperProvider: Provider<TelmerexWrapper>,
          val logsRepositoryProvider: Provider<LogsRepository>,
          val contextProvider: Provider<Context>,
) : Factory<TelmerexUtils> {
  public override fun `get`(): TelmerexUtils {
    // Providers are resolved in field order (wrapper, logs, context), which differs from the
    // constructor order below.
    val telmerexWrapper = telmerexWrapperProvider.get()
    val logsRepository = logsRepositoryProvider.get()
    val context = contextProvider.get()
    // The locals are passed as context, logs repository, wrapper to match the constructor's
    // parameter order.
    return Preconditions.checkNotNullFromProvides(TelmerexUtilsImpl(context, logsRepository,
        telmerexWrapper))
  }
}
