/*
 * javax.inject Provider with no dependencies that builds a new SignUpApiDataSource on every get();
 * create() returns one shared factory, built lazily when the holder class is first initialized.
 */
package com.elnorel.elnorel.legacy.auth.signup.data;

import javax.inject.Provider;

public final class SignUpApiDataSource_Factory implements Provider<SignUpApiDataSource> {
  @Override
  public SignUpApiDataSource get() {
    return newInstance();
  }

  public static SignUpApiDataSource_Factory create() {
    return InstanceHolder.INSTANCE;
  }

  public static SignUpApiDataSource newInstance() {
    return new SignUpApiDataSource();
  }

  private static final class InstanceHolder {
    private static final SignUpApiDataSource_Factory INSTANCE = new SignUpApiDataSource_Factory();
  }
}
