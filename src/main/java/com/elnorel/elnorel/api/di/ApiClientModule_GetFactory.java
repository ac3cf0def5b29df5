/*
 * Provider that calls get() on the ApiClientModule it was built with. proxyGet passes the result
 * through checkNotNullFromProvides, so a null from the module raises an error instead of reaching
 * callers.
 */
package com.elnorel.elnorel.api.di;

import dagger.internal.Preconditions;

import com.elnorel.elnorel.api.ApiClientProvider;

import javax.inject.Provider;

public final class ApiClientModule_GetFactory implements Provider<ApiClientProvider> {
  private final ApiClientModule module;

  public ApiClientModule_GetFactory(ApiClientModule module) {
    this.module = module;
  }

  @Override
  public ApiClientProvider get() {
    return proxyGet(module);
  }

  public static ApiClientModule_GetFactory create(ApiClientModule module) {
    return new ApiClientModule_GetFactory(module);
  }

  public static ApiClientProvider proxyGet(ApiClientModule instance) {
    return Preconditions.checkNotNullFromProvides(instance.get());
  }
}
