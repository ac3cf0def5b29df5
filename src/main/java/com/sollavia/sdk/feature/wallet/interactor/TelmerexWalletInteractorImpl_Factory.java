/*
 * A Dagger Factory that stores no providers and whose get method ends without returning an
 * instance.
 */
package com.sollavia.sdk.feature.wallet.interactor;

import dagger.internal.Factory;

public final class TelmerexWalletInteractorImpl_Factory implements Factory {
  public TelmerexWalletInteractorImpl_Factory() {

  }

  // Always throws a NullPointerException.
  @Override
  public final Object get() {
    throw null;
  }
}
