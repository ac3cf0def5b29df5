/*
 * Component whose two inject methods set the injected members of a RetrofitSingleton or
 * RetrofitSingletonBase.
 */
package com.elnorel.elnorel.api.di;

import com.elnorel.elnorel.api.RetrofitSingleton;
import com.elnorel.elnorel.api.RetrofitSingletonBase;

import dagger.Component;

@Component
public interface RetrofitSingletonComponent {
    void inject(RetrofitSingleton retrofitSingleton);

    void inject(RetrofitSingletonBase retrofitSingletonBase);
}
