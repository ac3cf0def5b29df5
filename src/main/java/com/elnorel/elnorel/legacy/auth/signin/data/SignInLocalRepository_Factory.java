/*
 * javax.inject Provider that builds a SignInLocalRepository from SharedPreferences and a Moshi
 * instance, each fetched from its own provider.
 */
package com.elnorel.elnorel.legacy.auth.signin.data;

import android.content.SharedPreferences;

import com.squareup.moshi.Moshi;

import javax.inject.Provider;

public final class SignInLocalRepository_Factory implements Provider<SignInLocalRepository> {
  private final Provider<SharedPreferences> prefProvider;

  private final Provider<Moshi> moshiProvider;

  public SignInLocalRepository_Factory(Provider<SharedPreferences> prefProvider,
      Provider<Moshi> moshiProvider) {
    this.prefProvider = prefProvider;
    this.moshiProvider = moshiProvider;
  }

  @Override
  public SignInLocalRepository get() {
    // Each call fetches both dependencies afresh from their providers and constructs a new
    // repository, so the result is never cached here.
    return newInstance(prefProvider.get(), moshiProvider.get());
  }

  public static SignInLocalRepository_Factory create(
      Provider<SharedPreferences> prefProvider,
      Provider<Moshi> moshiProvider) {
    return new SignInLocalRepository_Factory(prefProvider, moshiProvider);
  }

  /**
   * Static path for callers that already hold both dependencies, bypassing the providers entirely.
   */
  public static SignInLocalRepository newInstance(SharedPreferences pref, Moshi moshi) {
    return new SignInLocalRepository(pref, moshi);
  }
}
