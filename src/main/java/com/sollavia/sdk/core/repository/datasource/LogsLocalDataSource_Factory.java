/*
 * Dagger factory that builds a LogsLocalDataSource from an info-log DAO provider and an error-log
 * DAO provider.
 */
package com.sollavia.sdk.core.repository.datasource;

import com.sollavia.sdk.core.local.logsdb.dao.LogErrorDao;
import com.sollavia.sdk.core.local.logsdb.dao.LogInfoDao;

import javax.inject.Provider;

import dagger.internal.Factory;

public final class LogsLocalDataSource_Factory implements Factory {
    public final Provider logInfoDaoProvider;

    public final Provider logErrorDaoProvider;

    public LogsLocalDataSource_Factory(Provider logInfoDaoProvider,
            Provider logErrorDaoProvider) {
        this.logInfoDaoProvider = logInfoDaoProvider;
        this.logErrorDaoProvider = logErrorDaoProvider;
    }

    @Override
    public final Object get() {
        // Builds a new data source on each call. The raw providers return Object, so each result
        // is cast, and a wrong type throws ClassCastException.
        return new LogsLocalDataSource((LogInfoDao) logInfoDaoProvider.get(), (LogErrorDao) logErrorDaoProvider.get());
    }
}
