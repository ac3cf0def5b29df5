/*
 * A Dagger Factory holding no providers whose get method never returns an object to its caller.
 */
package com.sollavia.sdk.feature.register.manager;

import dagger.internal.Factory;

public final class TelmerexRegisterImpl_Factory implements Factory {
  public TelmerexRegisterImpl_Factory() {

  }

  // Always throws a NullPointerException.
  @Override
  public final Object get() {
    throw null;
  }
}
