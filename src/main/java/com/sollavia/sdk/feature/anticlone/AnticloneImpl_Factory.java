package com.sollavia.sdk.feature.anticlone;

import di.providers.ScopedProvider;

/**
 * No-argument factory; it holds no dependencies and supplies no instance.
 */
public final class AnticloneImpl_Factory implements ScopedProvider {
  public AnticloneImpl_Factory() {

  }

  // Always throws a NullPointerException.
  @Override
  public final Object get() {
    throw null;
  }
}
