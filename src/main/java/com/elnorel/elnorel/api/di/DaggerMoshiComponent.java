/*
 * Builds MoshiComponent instances from an optional MoshiModule. The implementation caches the
 * module's Moshi through SingleCheck, so each component hands back the same Moshi on every get()
 * call.
 */
package com.elnorel.elnorel.api.di;

import dagger.internal.Preconditions;
import dagger.internal.SingleCheck;

import com.squareup.moshi.Moshi;

import javax.inject.Provider;

public final class DaggerMoshiComponent {
  private DaggerMoshiComponent() {
  }

  public static Builder builder() {
    return new Builder();
  }

  public static MoshiComponent create() {
    return new Builder().build();
  }

  public static final class Builder {
    private MoshiModule moshiModule;

    private Builder() {
    }

    public Builder moshiModule(MoshiModule moshiModule) {
      this.moshiModule = Preconditions.checkNotNull(moshiModule);
      return this;
    }

    public MoshiComponent build() {
      // With no module supplied, a default MoshiModule is made, so create() and builder().build()
      // give equivalent components.
      if (moshiModule == null) {
        this.moshiModule = new MoshiModule();
      }
      return new MoshiComponentImpl(moshiModule);
    }
  }

  private static final class MoshiComponentImpl implements MoshiComponent {
    private final MoshiComponentImpl moshiComponentImpl = this;

    private Provider<Moshi> moshiProvider;

    private MoshiComponentImpl(MoshiModule moshiModule) {

      initialize(moshiModule);

    }

    @SuppressWarnings("unchecked")
    private void initialize(final MoshiModule moshiModule) {
      // The factory calls MoshiModule.moshi(). SingleCheck stores the first result, although
      // concurrent first calls may each build one.
      this.moshiProvider = SingleCheck.provider(MoshiModule_MoshiFactory.create(moshiModule));
    }

    @Override
    public Moshi get() {
      return moshiProvider.get();
    }
  }
}
