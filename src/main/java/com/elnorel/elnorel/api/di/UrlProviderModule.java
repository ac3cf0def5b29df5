/*
 * Dagger module that supplies a new UrlProviderImp as the UrlProvider. @Reusable lets Dagger cache
 * the instance without promising exactly one.
 */
package com.elnorel.elnorel.api.di;

import androidx.compose.runtime.internal.StabilityInferred;

import com.elnorel.elnorel.network.rest.UrlProvider;
import com.elnorel.elnorel.api.UrlProviderImp;

import dagger.Provides;
import dagger.Reusable;

@dagger.Module
@StabilityInferred(parameters = 0)
public final class UrlProviderModule {
    public static final int $stable = 0;

    @Reusable
    @Provides
    public final UrlProvider urlProvider() {
        return new UrlProviderImp();
    }
}
