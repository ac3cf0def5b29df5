/*
 * A Dagger Factory without dependencies whose get method ends without handing back any instance.
 */
package com.sollavia.sdk.feature.register.interactor;

import dagger.internal.Factory;

public final class RegisterInteractorImpl_Factory implements Factory {
  public RegisterInteractorImpl_Factory() {

  }

  // Always throws a NullPointerException.
  @Override
  public final Object get() {
    throw null;
  }
}
