/*
 * Builds the component that injects RetrofitSingleton and RetrofitSingletonBase. initialize chains
 * three providers: the app context, then an AppAuthHandler built from that context, then a
 * RefreshTokenAuthenticator built from the handler. Each inject call then sets the authenticator
 * and an AuthorizationInterceptor on the target through RetrofitSingletonBase_MembersInjector.
 */
package com.elnorel.elnorel.api.di;

import android.content.Context;

import dagger.internal.DoubleCheck;
import dagger.internal.Preconditions;

import com.elnorel.elnorel.api.RefreshTokenAuthenticator;
import com.elnorel.elnorel.api.RefreshTokenAuthenticator_Factory;
import com.elnorel.elnorel.api.RetrofitSingleton;
import com.elnorel.elnorel.api.RetrofitSingletonBase;
import com.elnorel.elnorel.api.RetrofitSingletonBase_MembersInjector;
import com.elnorel.elnorel.network.graphql.AuthorizationInterceptor;
import com.elnorel.elnorel.ui.auth.core.AppAuthHandler;
import com.elnorel.elnorel.ui.auth.core.AppAuthHandlerFactory;

import appcontext.AppContextModule;
import appcontext.AppContextModule_AppContextFactory;

import javax.inject.Provider;

public final class DaggerRetrofitSingletonComponent {
  private DaggerRetrofitSingletonComponent() {
  }

  public static Builder builder() {
    return new Builder();
  }

  public static RetrofitSingletonComponent create() {
    return new Builder().build();
  }

  public static final class Builder {
    private AppContextModule appContextModule;

    private Builder() {
    }

    public Builder appContextModule(AppContextModule appContextModule) {
      this.appContextModule = Preconditions.checkNotNull(appContextModule);
      return this;
    }

    public RetrofitSingletonComponent build() {
      // With no AppContextModule supplied, a default one is created.
      if (appContextModule == null) {
        this.appContextModule = new AppContextModule();
      }
      return new RetrofitSingletonComponentImpl(appContextModule);
    }
  }

  private static final class RetrofitSingletonComponentImpl implements RetrofitSingletonComponent {
    private final RetrofitSingletonComponentImpl retrofitSingletonComponentImpl = this;

    private Provider<Context> appContextProvider;

    private Provider<AppAuthHandler> appAuthHandlerProvider;

    private Provider<RefreshTokenAuthenticator> refreshTokenAuthenticatorProvider;

    private RetrofitSingletonComponentImpl(AppContextModule appContextModule) {

      initialize(appContextModule);

    }

    @SuppressWarnings("unchecked")
    private void initialize(final AppContextModule appContextModule) {
      // Neither the context provider nor the AppAuthHandler provider is scoped. Each get() on them
      // runs its factory again.
      this.appContextProvider = AppContextModule_AppContextFactory.create(appContextModule);
      this.appAuthHandlerProvider = AppAuthHandlerFactory.create(appContextProvider);
      // DoubleCheck makes this a thread-safe lazy singleton for the component. Every inject call
      // on one component receives the same RefreshTokenAuthenticator, and the AppAuthHandler is
      // requested only when it is first built.
      this.refreshTokenAuthenticatorProvider = DoubleCheck.provider(RefreshTokenAuthenticator_Factory.create(appAuthHandlerProvider));
    }

    @Override
    public void inject(RetrofitSingleton retrofitSingleton) {
      injectRetrofitSingleton(retrofitSingleton);
    }

    @Override
    public void inject(RetrofitSingletonBase retrofitSingletonBase) {
      injectRetrofitSingletonBase(retrofitSingletonBase);
    }

    private RetrofitSingleton injectRetrofitSingleton(RetrofitSingleton instance) {
      RetrofitSingletonBase_MembersInjector.injectRefreshTokenAuthenticator(instance, refreshTokenAuthenticatorProvider.get());
      // Unlike the authenticator, a new AuthorizationInterceptor is built for every injection.
      RetrofitSingletonBase_MembersInjector.injectAuthorizationInterceptor(instance, new AuthorizationInterceptor());
      return instance;
    }

    private RetrofitSingletonBase injectRetrofitSingletonBase(RetrofitSingletonBase instance) {
      RetrofitSingletonBase_MembersInjector.injectRefreshTokenAuthenticator(instance, refreshTokenAuthenticatorProvider.get());
      RetrofitSingletonBase_MembersInjector.injectAuthorizationInterceptor(instance, new AuthorizationInterceptor());
      return instance;
    }
  }
}
