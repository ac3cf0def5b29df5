package com.sollavia.sdk.feature.wallet.interactor;

import di.providers.ScopedProvider;

/**
 * No-argument factory; it holds no dependencies and supplies no instance.
 */
public final class TelmerexWalletInteractorImpl_Factory implements ScopedProvider {
  public TelmerexWalletInteractorImpl_Factory() {

  }

  // Always throws a NullPointerException.
  @Override
  public final Object get() {
    throw null;
  }
}
