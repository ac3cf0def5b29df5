/*
 * A Dagger Factory with a public no-argument constructor whose get never yields an instance.
 */
package com.sollavia.sdk.feature;

import dagger.internal.Factory;

public final class TelmerexManagerImpl_Factory implements Factory {
  public TelmerexManagerImpl_Factory() {

  }

  // Always throws a NullPointerException.
  @Override
  public final Object get() {
    throw null;
  }
}
