package com.sollavia.sdk.di

import dagger.internal.Factory
import dagger.internal.Preconditions
import javax.inject.Provider
import net.zetetic.database.sqlcipher.SQLiteDatabase

/**
 * A Dagger Factory for LogInfoDao. Each get() fetches the database, casts it to SQLiteDatabase and
 * fails on a null result.
 */
public class DaoModule_ProvideLogLogInfoSQliteDaoFactory(
  private val module: DaoModule,
  private val databaseProvider: Provider<Any>,
) : Factory<Any> {
  override fun get(): Any {

    return Preconditions.checkNotNullFromProvides(module.provideLogLogInfoSQliteDao(databaseProvider.get() as SQLiteDatabase))
  }
}
