/*
 * Dagger component exposing the ApiClientProvider that ApiClientModule supplies.
 */
package com.elnorel.elnorel.api.di;

import com.elnorel.elnorel.api.ApiClientProvider;

import dagger.Component;

@Component(modules = ApiClientModule.class)
public interface ApiClientComponent {
    ApiClientProvider get();
}
