package com.sollavia.sdk.di.test;

import di.providers.ScopedProvider;

/**
 * No-argument factory; it holds no dependencies and supplies no instance.
 */
public final class TelmerexTestModule_ProvidesWrapperFactory implements ScopedProvider {
  // Always throws a NullPointerException.
  @Override
  public final Object get() {
    throw null;
  }
}
