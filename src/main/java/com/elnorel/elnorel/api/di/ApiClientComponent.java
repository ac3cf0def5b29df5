package com.elnorel.elnorel.api.di;

import com.elnorel.elnorel.api.ApiClientProvider;

import dagger.Component;

/**
 * Dagger component that exposes a single ApiClientProvider, built by ApiClientModule.
 */
@Component
public interface ApiClientComponent {
    ApiClientProvider get();
}
