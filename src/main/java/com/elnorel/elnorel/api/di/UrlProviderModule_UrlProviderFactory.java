/*
 * Provider that calls urlProvider() on the UrlProviderModule it holds.
 */
package com.elnorel.elnorel.api.di;

import dagger.internal.Preconditions;

import com.elnorel.elnorel.network.rest.UrlProvider;

import javax.inject.Provider;

public final class UrlProviderModule_UrlProviderFactory implements Provider<UrlProvider> {
  private final UrlProviderModule module;

  public UrlProviderModule_UrlProviderFactory(UrlProviderModule module) {
    this.module = module;
  }

  @Override
  public UrlProvider get() {
    return urlProvider(module);
  }

  public static UrlProviderModule_UrlProviderFactory create(UrlProviderModule module) {
    return new UrlProviderModule_UrlProviderFactory(module);
  }

  /**
   * checkNotNullFromProvides throws if the module returns null, so a null UrlProvider never
   * reaches callers.
   */
  public static UrlProvider urlProvider(UrlProviderModule instance) {
    return Preconditions.checkNotNullFromProvides(instance.urlProvider());
  }
}
