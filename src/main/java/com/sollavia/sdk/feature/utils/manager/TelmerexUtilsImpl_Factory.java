package com.sollavia.sdk.feature.utils.manager;

import di.providers.ScopedProvider;

/**
 * No-argument factory; it holds no dependencies and supplies no instance.
 */
public final class TelmerexUtilsImpl_Factory implements ScopedProvider {
  public TelmerexUtilsImpl_Factory() {

  }

  // Always throws a NullPointerException.
  @Override
  public final Object get() {
    throw null;
  }
}
