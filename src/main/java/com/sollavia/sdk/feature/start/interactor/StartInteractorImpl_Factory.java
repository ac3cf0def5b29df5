/*
 * A Dagger Factory with no fields whose get method ends without producing an instance for
 * injection.
 */
package com.sollavia.sdk.feature.start.interactor;

import dagger.internal.Factory;

public final class StartInteractorImpl_Factory implements Factory {
  public StartInteractorImpl_Factory() {

  }

  // Always throws a NullPointerException.
  @Override
  public final Object get() {
    throw null;
  }
}
