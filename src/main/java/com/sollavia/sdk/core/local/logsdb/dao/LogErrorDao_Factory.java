package com.sollavia.sdk.core.local.logsdb.dao;

import di.providers.ScopedProvider;

public final class LogErrorDao_Factory implements ScopedProvider {
    @Override
    public final Object get() {
        throw null;
    }
}
