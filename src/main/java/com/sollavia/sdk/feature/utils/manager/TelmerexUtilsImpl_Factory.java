/*
 * A Dagger Factory with an empty public constructor whose get method never returns a value.
 */
package com.sollavia.sdk.feature.utils.manager;

import dagger.internal.Factory;

public final class TelmerexUtilsImpl_Factory implements Factory {
  public TelmerexUtilsImpl_Factory() {

  }

  // Always throws a NullPointerException.
  @Override
  public final Object get() {
    throw null;
  }
}
