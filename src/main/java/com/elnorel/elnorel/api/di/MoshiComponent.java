/*
 * Dagger component exposing the Moshi that MoshiModule supplies.
 */
package com.elnorel.elnorel.api.di;

import com.squareup.moshi.Moshi;

import dagger.Component;

@Component(modules = MoshiModule.class)
public interface MoshiComponent {
    Moshi get();
}
