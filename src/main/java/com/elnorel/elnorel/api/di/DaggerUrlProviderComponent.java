/*
 * Builds UrlProviderComponent instances from an optional UrlProviderModule. The implementation
 * wraps the module's factory in SingleCheck, so one component returns the same cached UrlProvider
 * from each get() call, while separate components create their own.
 */
package com.elnorel.elnorel.api.di;

import dagger.internal.Preconditions;
import dagger.internal.SingleCheck;

import com.elnorel.elnorel.network.rest.UrlProvider;

import javax.inject.Provider;

public final class DaggerUrlProviderComponent {
  private DaggerUrlProviderComponent() {
  }

  public static Builder builder() {
    return new Builder();
  }

  public static UrlProviderComponent create() {
    return new Builder().build();
  }

  public static final class Builder {
    private UrlProviderModule urlProviderModule;

    private Builder() {
    }

    public Builder urlProviderModule(UrlProviderModule urlProviderModule) {
      // Rejects null immediately, so build() can treat null only as "not set".
      this.urlProviderModule = Preconditions.checkNotNull(urlProviderModule);
      return this;
    }

    public UrlProviderComponent build() {
      // When no module was set, a default one is created, which makes create() equivalent to
      // builder().build().
      if (urlProviderModule == null) {
        this.urlProviderModule = new UrlProviderModule();
      }
      return new UrlProviderComponentImpl(urlProviderModule);
    }
  }

  private static final class UrlProviderComponentImpl implements UrlProviderComponent {
    private final UrlProviderComponentImpl urlProviderComponentImpl = this;

    private Provider<UrlProvider> urlProvider;

    private UrlProviderComponentImpl(UrlProviderModule urlProviderModule) {

      initialize(urlProviderModule);

    }

    @SuppressWarnings("unchecked")
    private void initialize(final UrlProviderModule urlProviderModule) {
      // SingleCheck stores the first UrlProvider produced. Concurrent first calls may build more
      // than one, which @Reusable permits.
      this.urlProvider = SingleCheck.provider(UrlProviderModule_UrlProviderFactory.create(urlProviderModule));
    }

    @Override
    public UrlProvider get() {
      return urlProvider.get();
    }
  }
}
