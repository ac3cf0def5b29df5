package com.sollavia.sdk.feature.access.interactor;

import di.providers.ScopedProvider;

/**
 * No-argument factory; it holds no dependencies and supplies no instance.
 */
public final class AccessInteractorImpl_Factory implements ScopedProvider {
  public AccessInteractorImpl_Factory() {

  }

  // Always throws a NullPointerException.
  @Override
  public final Object get() {
    throw null;
  }
}
