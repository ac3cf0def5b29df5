/*
 * Declares a factory that creates normalized caches; its companion gets the database schema and
 * builds a factory from a driver, both through b_2 with this interface's class.
 */
package app.cache.sqlite

import com.apollographql.apollo3.cache.normalized.sql.internal.json.apollonormalizedcachesqlite.b_2
import database.DatabaseDriver

interface NormalizedCacheFactory : NormalizedCacheFactoryInterceptor {
  fun createCache(): NormalizedCache

  companion object CacheFactories {
    fun schema(): DatabaseDriver.Schema = b_2.a(NormalizedCacheFactory::class)

    fun create(driver: DatabaseDriver): NormalizedCacheFactory = b_2.b(NormalizedCacheFactory::class, driver)
  }
}
