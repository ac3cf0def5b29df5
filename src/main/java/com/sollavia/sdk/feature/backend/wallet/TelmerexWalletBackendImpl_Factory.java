/*
 * A Dagger Factory without fields or providers whose get call never completes with a returned
 * value.
 */
package com.sollavia.sdk.feature.backend.wallet;

import dagger.internal.Factory;

public final class TelmerexWalletBackendImpl_Factory implements Factory {
  public TelmerexWalletBackendImpl_Factory() {

  }

  // Always throws a NullPointerException.
  @Override
  public final Object get() {
    throw null;
  }
}
