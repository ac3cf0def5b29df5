package com.sollavia.sdk.feature.backend.wallet;

import di.providers.ScopedProvider;

/**
 * No-argument factory; it holds no dependencies and supplies no instance.
 */
public final class TelmerexWalletBackendImpl_Factory implements ScopedProvider {
  public TelmerexWalletBackendImpl_Factory() {

  }

  // Always throws a NullPointerException.
  @Override
  public final Object get() {
    throw null;
  }
}
