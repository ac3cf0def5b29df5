/*
 * A Dagger Factory that returns a NetworkService. Each get() fetches a ConnectivityManager and
 * passes it to providesNetworkService. A value of another type fails the cast, and a null result
 * fails checkNotNullFromProvides.
 */
package com.sollavia.sdk.di

import android.net.ConnectivityManager
import dagger.internal.Factory
import dagger.internal.Preconditions
import javax.inject.Provider

class AndroidManagerModule_ProvidesNetworkServiceFactory(
  private val module: AndroidManagerModule,
  private val connectivityManagerProvider: Provider<Any>,
) : Factory<Any> {
  override fun get(): Any {

    return Preconditions.checkNotNullFromProvides(module.providesNetworkService(connectivityManagerProvider.get() as ConnectivityManager))
  }
}
