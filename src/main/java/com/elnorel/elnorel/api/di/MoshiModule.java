/*
 * Dagger module whose Moshi comes from RetrofitSingleton.INSTANCE.createMoshi(). @Reusable lets
 * Dagger keep and reuse the result.
 */
package com.elnorel.elnorel.api.di;

import androidx.compose.runtime.internal.StabilityInferred;

import com.elnorel.elnorel.api.RetrofitSingleton;
import com.squareup.moshi.Moshi;

import dagger.Provides;
import dagger.Reusable;

@dagger.Module
@StabilityInferred(parameters = 0)
public final class MoshiModule {
    public static final int $stable = 0;

    @Reusable
    @Provides
    public final Moshi moshi() {
        return RetrofitSingleton.INSTANCE.createMoshi();
    }
}
