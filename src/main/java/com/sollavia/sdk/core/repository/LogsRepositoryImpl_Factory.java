package com.sollavia.sdk.core.repository;

import di.providers.ScopedProvider;

public final class LogsRepositoryImpl_Factory implements ScopedProvider {
    @Override
    public final Object get() {
        throw null;
    }
}
