/*
 * Provider that calls moshi() on its MoshiModule. The static moshi method wraps the result in
 * checkNotNullFromProvides, so a null Moshi from the module fails instead of reaching callers.
 */
package com.elnorel.elnorel.api.di;

import dagger.internal.Preconditions;

import com.squareup.moshi.Moshi;

import javax.inject.Provider;

public final class MoshiModule_MoshiFactory implements Provider<Moshi> {
  private final MoshiModule module;

  public MoshiModule_MoshiFactory(MoshiModule module) {
    this.module = module;
  }

  @Override
  public Moshi get() {
    return moshi(module);
  }

  public static MoshiModule_MoshiFactory create(MoshiModule module) {
    return new MoshiModule_MoshiFactory(module);
  }

  public static Moshi moshi(MoshiModule instance) {
    return Preconditions.checkNotNullFromProvides(instance.moshi());
  }
}
