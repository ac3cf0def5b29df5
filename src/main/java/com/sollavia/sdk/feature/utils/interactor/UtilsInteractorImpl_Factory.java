package com.sollavia.sdk.feature.utils.interactor;

import di.providers.ScopedProvider;

/**
 * No-argument factory; it holds no dependencies and supplies no instance.
 */
public final class UtilsInteractorImpl_Factory implements ScopedProvider {
  public UtilsInteractorImpl_Factory() {

  }

  // Always throws a NullPointerException.
  @Override
  public final Object get() {
    throw null;
  }
}
