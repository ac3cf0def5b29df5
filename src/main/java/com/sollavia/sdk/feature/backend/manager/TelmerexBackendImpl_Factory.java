/*
 * A Dagger Factory holding no state whose get call ends without handing any object to its caller.
 */
package com.sollavia.sdk.feature.backend.manager;

import dagger.internal.Factory;

public final class TelmerexBackendImpl_Factory implements Factory {
  public TelmerexBackendImpl_Factory() {

  }

  // Always throws a NullPointerException.
  @Override
  public final Object get() {
    throw null;
  }
}
