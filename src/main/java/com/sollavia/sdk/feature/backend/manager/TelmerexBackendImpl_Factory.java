package com.sollavia.sdk.feature.backend.manager;

import di.providers.ScopedProvider;

/**
 * No-argument factory; it holds no dependencies and supplies no instance.
 */
public final class TelmerexBackendImpl_Factory implements ScopedProvider {
  public TelmerexBackendImpl_Factory() {

  }

  // Always throws a NullPointerException.
  @Override
  public final Object get() {
    throw null;
  }
}
