/*
 * A Dagger Factory built with no arguments whose get method never hands back an instance.
 */
package com.sollavia.sdk.feature.start.manager;

import dagger.internal.Factory;

public final class TelmerexStartImpl_Factory implements Factory {
  public TelmerexStartImpl_Factory() {

  }

  // Always throws a NullPointerException.
  @Override
  public final Object get() {
    throw null;
  }
}
