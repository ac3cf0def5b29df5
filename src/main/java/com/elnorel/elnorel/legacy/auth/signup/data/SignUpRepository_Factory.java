/*
 * javax.inject Provider with no dependencies that returns a new SignUpRepository from each get()
 * call.
 */
package com.elnorel.elnorel.legacy.auth.signup.data;

import javax.inject.Provider;

public final class SignUpRepository_Factory implements Provider<SignUpRepository> {
  @Override
  public SignUpRepository get() {
    return newInstance();
  }

  public static SignUpRepository_Factory create() {
    return InstanceHolder.INSTANCE;
  }

  public static SignUpRepository newInstance() {
    return new SignUpRepository();
  }

  /**
   * Holder class idiom: the JVM initializes INSTANCE once, on first access from create(), and
   * class initialization guards against concurrent first calls.
   */
  private static final class InstanceHolder {
    private static final SignUpRepository_Factory INSTANCE = new SignUpRepository_Factory();
  }
}
