package com.sollavia.sdk.core.cache;

import di.providers.ScopedProvider;

public final class PreferenceServiceImpl_Factory implements ScopedProvider {
    @Override
    public final Object get() {
        throw null;
    }
}
