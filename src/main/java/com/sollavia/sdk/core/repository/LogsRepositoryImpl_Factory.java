/*
 * Dagger Factory whose get() throws a NullPointerException on every call.
 */
package com.sollavia.sdk.core.repository;

import dagger.internal.Factory;

public final class LogsRepositoryImpl_Factory implements Factory {
    @Override
    public final Object get() {
        throw null;
    }
}
