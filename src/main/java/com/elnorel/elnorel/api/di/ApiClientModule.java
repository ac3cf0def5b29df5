/*
 * Dagger module that supplies a new ApiClientProviderImp as the ApiClientProvider. @Reusable lets
 * Dagger cache it but does not promise a single instance.
 */
package com.elnorel.elnorel.api.di;

import androidx.compose.runtime.internal.StabilityInferred;

import com.elnorel.elnorel.api.ApiClientProvider;
import com.elnorel.elnorel.api.ApiClientProviderImp;

import dagger.Provides;
import dagger.Reusable;

@dagger.Module
@StabilityInferred(parameters = 0)
public final class ApiClientModule {
    public static final int $stable = 0;

    @Reusable
    @Provides
    public final ApiClientProvider get() {
        return new ApiClientProviderImp();
    }
}
