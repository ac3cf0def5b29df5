/*
 * Dagger factory that returns the Context held by the LibraryModule it was given.
 */
package com.sollavia.sdk.di;

import dagger.internal.Preconditions;
import dagger.internal.Factory;

public final class LibraryModule_ProvidesContextFactory implements Factory {
    public final LibraryModule module;

    public LibraryModule_ProvidesContextFactory(LibraryModule module) {
        this.module = module;
    }

    @Override
    public final Object get() {
        // Reads the module's field on every get() and throws NullPointerException when that field
        // is null.
        return Preconditions.checkNotNullFromProvides(module.context);
    }
}
