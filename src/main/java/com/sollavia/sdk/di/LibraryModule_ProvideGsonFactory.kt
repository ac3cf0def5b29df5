/*
 * A Dagger Factory that calls provideGson on every get(), so each request receives a new Gson.
 */
package com.sollavia.sdk.di

import dagger.internal.Factory
import dagger.internal.Preconditions

class LibraryModule_ProvideGsonFactory(
  private val module: LibraryModule,
) : Factory<Any> {
  public override fun get(): Any {

    return Preconditions.checkNotNullFromProvides(module.provideGson())

  }
}
