/*
 * A Dagger Factory with an empty public constructor whose get call never returns an object.
 */
package com.sollavia.sdk.feature.anticlone;

import dagger.internal.Factory;

public final class AnticloneImpl_Factory implements Factory {
  public AnticloneImpl_Factory() {

  }

  // Always throws a NullPointerException.
  @Override
  public final Object get() {
    throw null;
  }
}
