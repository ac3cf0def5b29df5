/*
 * A Dagger Factory taking no providers whose get call ends without returning anything to the
 * graph.
 */
package com.sollavia.sdk.feature.access.manager;

import dagger.internal.Factory;

public final class TelmerexAccessImpl_Factory implements Factory {
  public TelmerexAccessImpl_Factory() {

  }

  // Always throws a NullPointerException.
  @Override
  public final Object get() {
    throw null;
  }
}
