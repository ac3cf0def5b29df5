package com.sollavia.sdk.feature.start.interactor;

import di.providers.ScopedProvider;

/**
 * No-argument factory; it holds no dependencies and supplies no instance.
 */
public final class StartInteractorImpl_Factory implements ScopedProvider {
  public StartInteractorImpl_Factory() {

  }

  // Always throws a NullPointerException.
  @Override
  public final Object get() {
    throw null;
  }
}
