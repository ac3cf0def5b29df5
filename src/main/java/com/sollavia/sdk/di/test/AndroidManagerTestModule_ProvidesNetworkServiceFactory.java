/*
 * A Dagger Factory with no fields whose get method never hands back an object.
 */
package com.sollavia.sdk.di.test;

import dagger.internal.Factory;

public final class AndroidManagerTestModule_ProvidesNetworkServiceFactory implements Factory {
  // Always throws a NullPointerException.
  @Override
  public final Object get() {
    throw null;
  }
}
