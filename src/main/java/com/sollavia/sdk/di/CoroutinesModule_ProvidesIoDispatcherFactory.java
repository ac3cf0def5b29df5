/*
 * Dagger factory that supplies the IO coroutine dispatcher after making sure CoroutinesModule has
 * been initialized.
 */
package com.sollavia.sdk.di;

import dagger.internal.Preconditions;
import dagger.internal.Factory;

import kotlinx.coroutines.Dispatchers;

public final class CoroutinesModule_ProvidesIoDispatcherFactory implements Factory {
    @Override
    public final Object get() {
        // reading the field triggers CoroutinesModule's class initialization
        int marker = CoroutinesModule.initMarker;
        // checkNotNullFromProvides throws NullPointerException when the dispatcher is null;
        // otherwise it returns the dispatcher unchanged.
        return Preconditions.checkNotNullFromProvides(Dispatchers.getIO());
    }

    public static final class InstanceHolder {
        static {
            new CoroutinesModule_ProvidesIoDispatcherFactory();
        }

        private InstanceHolder() {
        }
    }
}
