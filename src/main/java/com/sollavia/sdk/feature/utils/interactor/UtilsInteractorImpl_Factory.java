/*
 * A Dagger Factory carrying no dependencies whose get method ends without yielding any object.
 */
package com.sollavia.sdk.feature.utils.interactor;

import dagger.internal.Factory;

public final class UtilsInteractorImpl_Factory implements Factory {
  public UtilsInteractorImpl_Factory() {

  }

  // Always throws a NullPointerException.
  @Override
  public final Object get() {
    throw null;
  }
}
