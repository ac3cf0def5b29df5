package com.sollavia.sdk.feature.register.interactor;

import di.providers.ScopedProvider;

/**
 * No-argument factory; it holds no dependencies and supplies no instance.
 */
public final class RegisterInteractorImpl_Factory implements ScopedProvider {
  public RegisterInteractorImpl_Factory() {

  }

  // Always throws a NullPointerException.
  @Override
  public final Object get() {
    throw null;
  }
}
