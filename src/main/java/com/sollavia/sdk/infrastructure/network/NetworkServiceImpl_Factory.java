/*
 * A Dagger Factory with no injected dependencies whose get method never yields an object.
 */
package com.sollavia.sdk.infrastructure.network;

import dagger.internal.Factory;

public final class NetworkServiceImpl_Factory implements Factory {
  public NetworkServiceImpl_Factory() {

  }

  // Always throws a NullPointerException.
  @Override
  public final Object get() {
    throw null;
  }
}
