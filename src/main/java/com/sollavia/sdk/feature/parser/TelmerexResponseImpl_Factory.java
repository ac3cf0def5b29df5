/*
 * A Dagger Factory that takes no providers and whose get call ends without returning an instance.
 */
package com.sollavia.sdk.feature.parser;

import dagger.internal.Factory;

public final class TelmerexResponseImpl_Factory implements Factory {
  public TelmerexResponseImpl_Factory() {

  }

  // Always throws a NullPointerException.
  @Override
  public final Object get() {
    throw null;
  }
}
