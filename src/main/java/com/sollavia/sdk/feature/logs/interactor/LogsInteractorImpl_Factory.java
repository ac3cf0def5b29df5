/*
 * A Dagger Factory with no injected providers whose get call ends without producing an instance.
 */
package com.sollavia.sdk.feature.logs.interactor;

import dagger.internal.Factory;

public final class LogsInteractorImpl_Factory implements Factory {
  public LogsInteractorImpl_Factory() {

  }

  // Always throws a NullPointerException.
  @Override
  public final Object get() {
    throw null;
  }
}
