package com.elnorel.elnorel.legacy.auth.signin.data;

import javax.inject.Provider;

/**
 * Represents a factory that creates instances of SignInApiDataSource.
 * This class is responsible for creating and providing instances of SignInApiDataSource.
 */
public final class SignInApiDataSource_Factory implements Provider<SignInApiDataSource> {
  @Override
  public SignInApiDataSource get() {
    // Each get builds a new data source; only the factory itself is shared.
    return newInstance();
  }

  public static SignInApiDataSource_Factory create() {
    // The holder class creates the single factory lazily on first use, and class initialization
    // makes that thread-safe.
    return InstanceHolder.INSTANCE;
  }

  public static SignInApiDataSource newInstance() {
    return new SignInApiDataSource();
  }

  private static final class InstanceHolder {
    private static final SignInApiDataSource_Factory INSTANCE = new SignInApiDataSource_Factory();
  }
}
