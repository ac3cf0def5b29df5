/*
 * Dagger factory for the register interactor: each get call pulls the context, preference service
 * and TelmerexManager from their providers and wraps a freshly built RegisterInteractorImpl in a
 * non-null check.
 */
package com.sollavia.sdk.di

import android.content.Context
import com.sollavia.sdk.core.cache.PreferenceService
import com.sollavia.sdk.feature.TelmerexManager
import com.sollavia.sdk.feature.register.interactor.RegisterInteractor
import com.sollavia.sdk.feature.register.interactor.RegisterInteractorImpl
import javax.inject.Provider
import dagger.internal.Factory
import dagger.internal.Preconditions

/**
 * Holds only providers and caches nothing, so repeated get calls return distinct interactors
 * unless the caller scopes this factory.
 */
internal class `LibraryModule_ProvidesRegisterInteractor$dormakaba_sdk_android_vnull_legic_3_3_0_0__releaseFactory`(
    val `module`: LibraryModule,
    val contextProvider: Provider<Context>,
    val preferenceServiceProvider: Provider<PreferenceService>,
    val telmerexManagerProvider: Provider<TelmerexManager>,
) : Factory<RegisterInteractor> {
  /**
   * A new RegisterInteractorImpl is built per call from context, preference service and
   * TelmerexManager, in that order.
   */
  public override fun `get`(): RegisterInteractor =
      Preconditions.checkNotNullFromProvides(RegisterInteractorImpl(contextProvider.get(),
      preferenceServiceProvider.get(), telmerexManagerProvider.get()))
}
