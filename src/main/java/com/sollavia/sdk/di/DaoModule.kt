/*
 * Builds LogInfoDao and LogErrorDao over the SQLiteDatabase that the graph supplies. Neither
 * method has a scope, so each request creates a new DAO object.
 */
package com.sollavia.sdk.di

import com.sollavia.sdk.core.local.logsdb.dao.LogErrorDao
import com.sollavia.sdk.core.local.logsdb.dao.LogInfoDao
import dagger.Module
import dagger.Provides
import net.zetetic.database.sqlcipher.SQLiteDatabase

@Module
class DaoModule {

    @Provides
    fun provideLogLogInfoSQliteDao(sqLiteDatabase: SQLiteDatabase): LogInfoDao {
        return LogInfoDao(sqLiteDatabase)
    }

    @Provides
    fun provideLogErrorSQliteDao(sqLiteDatabase: SQLiteDatabase): LogErrorDao {
        return LogErrorDao(sqLiteDatabase)
    }
}
