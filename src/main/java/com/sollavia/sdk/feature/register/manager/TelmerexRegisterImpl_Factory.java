package com.sollavia.sdk.feature.register.manager;

import di.providers.ScopedProvider;

/**
 * No-argument factory; it holds no dependencies and supplies no instance.
 */
public final class TelmerexRegisterImpl_Factory implements ScopedProvider {
  public TelmerexRegisterImpl_Factory() {

  }

  // Always throws a NullPointerException.
  @Override
  public final Object get() {
    throw null;
  }
}
