/*
 * javax.inject Provider that assembles a SignInRemoteRepository from four dependencies: an Android
 * Context, a Logger2, an ApiClientProvider and a UrlProvider. The four providers are stored at
 * construction and are only consulted when get() runs, so nothing is resolved before then.
 */
package com.elnorel.elnorel.legacy.auth.signin.data;

import android.content.Context;

import com.elnorel.elnorel.api.ApiClientProvider;
import com.elnorel.elnorel.network.rest.UrlProvider;

import logging.Logger2;

import javax.inject.Provider;

public final class SignInRemoteRepository_Factory implements Provider<SignInRemoteRepository> {
  private final Provider<Context> contextProvider;

  private final Provider<Logger2> loggerProvider;

  private final Provider<ApiClientProvider> apiClientProvider;

  private final Provider<UrlProvider> urlProvider;

  public SignInRemoteRepository_Factory(Provider<Context> contextProvider,
      Provider<Logger2> loggerProvider,
      Provider<ApiClientProvider> apiClientProvider,
      Provider<UrlProvider> urlProvider) {
    this.contextProvider = contextProvider;
    this.loggerProvider = loggerProvider;
    this.apiClientProvider = apiClientProvider;
    this.urlProvider = urlProvider;
  }

  @Override
  public SignInRemoteRepository get() {
    // Resolves the providers in constructor order, context first, then hands the values to
    // newInstance, so every call yields a new repository.
    return newInstance(contextProvider.get(), loggerProvider.get(), apiClientProvider.get(), urlProvider.get());
  }

  /**
   * Static equivalent of the constructor that creates a new factory on each call rather than
   * sharing one.
   */
  public static SignInRemoteRepository_Factory create(
      Provider<Context> contextProvider, Provider<Logger2> loggerProvider,
      Provider<ApiClientProvider> apiClientProvider,
      Provider<UrlProvider> urlProvider) {
    return new SignInRemoteRepository_Factory(contextProvider, loggerProvider, apiClientProvider, urlProvider);
  }

  public static SignInRemoteRepository newInstance(Context context, Logger2 logger,
      ApiClientProvider apiClientProvider, UrlProvider urlProvider) {
    return new SignInRemoteRepository(context, logger, apiClientProvider, urlProvider);
  }
}
