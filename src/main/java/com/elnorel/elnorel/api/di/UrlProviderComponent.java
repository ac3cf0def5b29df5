/*
 * Dagger component exposing the UrlProvider that UrlProviderModule supplies.
 */
package com.elnorel.elnorel.api.di;

import com.elnorel.elnorel.network.rest.UrlProvider;

import dagger.Component;

@Component(modules = UrlProviderModule.class)
public interface UrlProviderComponent {
    UrlProvider get();
}
