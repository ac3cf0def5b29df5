/*
 * Builds ApiClientComponent instances. The Builder accepts an optional ApiClientModule. The
 * implementation wraps that module's factory in SingleCheck, so repeated get() calls on one
 * component return a cached ApiClientProvider, while separate components each hold their own.
 */
package com.elnorel.elnorel.api.di;

import dagger.internal.Preconditions;
import dagger.internal.SingleCheck;

import com.elnorel.elnorel.api.ApiClientProvider;

import javax.inject.Provider;

public final class DaggerApiClientComponent {
  private DaggerApiClientComponent() {
  }

  public static Builder builder() {
    return new Builder();
  }

  public static ApiClientComponent create() {
    return new Builder().build();
  }

  public static final class Builder {
    private ApiClientModule apiClientModule;

    private Builder() {
    }

    public Builder apiClientModule(ApiClientModule apiClientModule) {
      // A null module fails here, at the setter, rather than later at build time.
      this.apiClientModule = Preconditions.checkNotNull(apiClientModule);
      return this;
    }

    public ApiClientComponent build() {
      // When no module was set, a default one is created, which makes create() the same as
      // builder().build().
      if (apiClientModule == null) {
        this.apiClientModule = new ApiClientModule();
      }
      return new ApiClientComponentImpl(apiClientModule);
    }
  }

  private static final class ApiClientComponentImpl implements ApiClientComponent {
    private final ApiClientComponentImpl apiClientComponentImpl = this;

    private Provider<ApiClientProvider> getProvider;

    private ApiClientComponentImpl(ApiClientModule apiClientModule) {

      initialize(apiClientModule);

    }

    @SuppressWarnings("unchecked")
    private void initialize(final ApiClientModule apiClientModule) {
      // SingleCheck keeps the first value the factory returns. Concurrent first calls may run the
      // factory more than once, which @Reusable allows.
      this.getProvider = SingleCheck.provider(ApiClientModule_GetFactory.create(apiClientModule));
    }

    @Override
    public ApiClientProvider get() {
      return getProvider.get();
    }
  }
}
