package com.sollavia.sdk.di

import dagger.internal.Factory
import dagger.internal.Preconditions
import javax.inject.Provider
import manager.LegicMobileSdkManager

public class TelmerexModule_ProvidesTelmerexWrapperFactory(
  private val module: TelmerexModule,
  private val telmerexMobileSdkManagerProvider: Provider<Any>,
) : Factory<Any> {
  override fun get(): Any {

    // Each get() fetches the manager again. A value of another type fails the cast with
    // ClassCastException.
    return Preconditions.checkNotNullFromProvides(module.providesTelmerexWrapper(telmerexMobileSdkManagerProvider.get() as LegicMobileSdkManager))
  }
}
