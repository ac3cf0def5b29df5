package com.sollavia.sdk.feature.access.manager;

import di.providers.ScopedProvider;

/**
 * No-argument factory; it holds no dependencies and supplies no instance.
 */
public final class TelmerexAccessImpl_Factory implements ScopedProvider {
  public TelmerexAccessImpl_Factory() {

  }

  // Always throws a NullPointerException.
  @Override
  public final Object get() {
    throw null;
  }
}
