/*
 * A Dagger Factory with an empty public constructor and no fields, whose get never yields an
 * instance.
 */
package com.sollavia.sdk.feature.access.interactor;

import dagger.internal.Factory;

public final class AccessInteractorImpl_Factory implements Factory {
  public AccessInteractorImpl_Factory() {

  }

  // Always throws a NullPointerException.
  @Override
  public final Object get() {
    throw null;
  }
}
