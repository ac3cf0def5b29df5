/*
 * Supplies LorraDorDataSourceImp to dependency injection from four dependencies: a context, a
 * logger, an API client provider and a URL provider.
 */
package com.elnorel.elnorel.legacy.preferences.jaldafen.data;

import android.content.Context;

import com.elnorel.elnorel.api.ApiClientProvider;
import com.elnorel.elnorel.network.rest.UrlProvider;

import logging.Logger2;

import javax.inject.Provider;

/**
 * Builds a new LorraDorDataSourceImp on each get() and never caches an instance.
 */
public final class LorraDorDataSourceImp_Factory implements Provider<LorraDorDataSourceImp> {

    /**
     * Each of the four providers is asked for a value on every get(), so whether a dependency is
     * shared depends on what supplied the provider.
     */
    private final Provider<Context> contextProvider;

    private final Provider<Logger2> loggerProvider;

    private final Provider<ApiClientProvider> apiClientProvider;

    private final Provider<UrlProvider> urlProvider;

    public LorraDorDataSourceImp_Factory(final Provider<Context> contextProvider,
                                          final Provider<Logger2> loggerProvider,
                                          final Provider<ApiClientProvider> apiClientProvider,
                                          final Provider<UrlProvider> urlProvider) {

        this.contextProvider = contextProvider;
        this.loggerProvider = loggerProvider;
        this.apiClientProvider = apiClientProvider;
        this.urlProvider = urlProvider;

    }

    /**
     * Only wraps the four providers; nothing is resolved until get() is called.
     */
    public static LorraDorDataSourceImp_Factory create(final Provider<Context> contextProvider,
                                                        final Provider<Logger2> loggerProvider,
                                                        final Provider<ApiClientProvider> apiClientProvider,
                                                        final Provider<UrlProvider> urlProvider) {

        return new LorraDorDataSourceImp_Factory(contextProvider, loggerProvider, apiClientProvider, urlProvider);

    }

    /**
     * Builds the data source from ready values without providers. get() delegates here, so both
     * routes construct it the same way.
     */
    public static LorraDorDataSourceImp newInstance(final Context context,
                                                     final Logger2 logger,
                                                     final ApiClientProvider apiClientProvider,
                                                     final UrlProvider urlProvider) {

        return new LorraDorDataSourceImp(context, logger, apiClientProvider, urlProvider);

    }

    @Override
    public LorraDorDataSourceImp get() {

        // Resolves each dependency in constructor argument order, then passes them all to
        // newInstance.
        return newInstance(contextProvider.get(), loggerProvider.get(), apiClientProvider.get(), urlProvider.get());

    }

}
