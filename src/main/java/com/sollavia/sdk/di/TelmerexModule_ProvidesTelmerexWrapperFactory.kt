package com.sollavia.sdk.di

import cj.a_2
import dagger.internal.Factory
import dagger.internal.Preconditions
import javax.inject.Provider

public class TelmerexModule_ProvidesTelmerexWrapperFactory(
  private val module: TelmerexModule,
  private val telmerexMobileSdkManagerProvider: Provider<Any>,
) : Factory<Any> {
  override fun get(): Any {

    // Each get() fetches a_2 again. A value of another type fails the cast with
    // ClassCastException.
    return Preconditions.checkNotNullFromProvides(module.providesTelmerexWrapper(telmerexMobileSdkManagerProvider.get() as a_2))
  }
}
