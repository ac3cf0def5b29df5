/*
 * Dagger factory that wraps the SharedPreferences from its provider in a new PreferenceServiceImpl
 * on each get call.
 */
package com.sollavia.sdk.di

import android.content.SharedPreferences
import com.sollavia.sdk.core.cache.PreferenceService
import com.sollavia.sdk.core.cache.PreferenceServiceImpl
import javax.inject.Provider
import dagger.internal.Factory
import dagger.internal.Preconditions

internal class StorageModule_ProvidePreferenceServiceFactory(
    val storageModule: StorageModule,
    val sharedPreferencesProvider: Provider<SharedPreferences>,
) : Factory<PreferenceService> {
  /**
   * Which preferences file backs the service is decided entirely by the injected SharedPreferences
   * provider.
   */
  public override fun `get`(): PreferenceService =
      Preconditions.checkNotNullFromProvides(PreferenceServiceImpl(sharedPreferencesProvider.get()))
}
