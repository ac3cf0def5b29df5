/*
 * Dagger factory that opens the SQLCipher log database: each get builds a LogDbHelper from the
 * context and preference service and returns its writable database.
 */
package com.sollavia.sdk.di

import android.content.Context
import com.sollavia.sdk.core.cache.PreferenceService
import com.sollavia.sdk.core.local.logsdb.LogDbHelper
import javax.inject.Provider
import net.zetetic.database.sqlcipher.SQLiteDatabase
import dagger.internal.Factory
import dagger.internal.Preconditions

internal class StorageModule_ProvideSqliteDatabaseFactory(
    val storageModule: StorageModule,
    val contextProvider: Provider<Context>,
    val preferenceServiceProvider: Provider<PreferenceService>,
) : Factory<SQLiteDatabase> {
  /**
   * A new helper is created on each call, and the non-null check rejects a null database.
   */
  public override fun `get`(): SQLiteDatabase = Preconditions.checkNotNullFromProvides(
      LogDbHelper(contextProvider.get(), preferenceServiceProvider.get()).writableDatabase)
}
