package com.sollavia.sdk.di;

import di.providers.Preconditions;
import di.providers.ScopedProvider;

public final class LibraryModule_ProvidesContextFactory implements ScopedProvider {
    public final LibraryModule module;

    public LibraryModule_ProvidesContextFactory(LibraryModule module) {
        this.module = module;
    }

    /**
     * Returns the module's context as it is when get() runs, not at construction.
     */
    @Override
    public final Object get() {
        return Preconditions.requireProvidesNonNull(module.context);
    }
}
