/*
 * A Dagger Factory for the SDK manager. Each get() fetches a Context, casts it and fails if
 * providesTelmerexMobileSdkManager returns null.
 */
package com.sollavia.sdk.di

import android.content.Context
import dagger.internal.Factory
import dagger.internal.Preconditions
import javax.inject.Provider

public class TelmerexModule_ProvidesTelmerexMobileSdkManagerFactory(
  private val module: TelmerexModule,
  private val contextProvider: Provider<Any>,
) : Factory<Any> {
  override fun get(): Any {

    return Preconditions.checkNotNullFromProvides(module.providesTelmerexMobileSdkManager(contextProvider.get() as Context))
  }
}
