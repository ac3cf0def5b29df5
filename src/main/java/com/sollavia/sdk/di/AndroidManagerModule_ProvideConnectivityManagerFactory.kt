/*
 * A Dagger Factory that returns a ConnectivityManager. Each get() fetches a Context, casts it and
 * calls the module method. checkNotNullFromProvides throws if that method returns null.
 */
package com.sollavia.sdk.di

import android.content.Context
import dagger.internal.Factory
import dagger.internal.Preconditions
import javax.inject.Provider

class AndroidManagerModule_ProvideConnectivityManagerFactory(
  private val module: AndroidManagerModule,
  private val contextProvider: Provider<Any>,
) : Factory<Any> {
  override fun get(): Any {

    return Preconditions.checkNotNullFromProvides(module.provideConnectivityManager(contextProvider.get() as Context))
  }
}
