package com.elnorel.elnorel.api.di;

import com.elnorel.elnorel.api.UrlProvider;

import dagger.Component;

@Component
public interface UrlProviderComponent {
    /**
     * Exposes the UrlProvider built by UrlProviderModule.
     */
    UrlProvider get();
}
