/*
 * Builds an Apollo normalized-cache store from a cache factory, key generator and resolver,
 * passing each to ApolloStore by name.
 */
package app.store2

import com.apollographql.apollo3.cache.normalized.ApolloStore
import com.apollographql.apollo3.cache.normalized.api.CacheKeyGenerator
import com.apollographql.apollo3.cache.normalized.api.CacheResolver
import com.apollographql.apollo3.cache.normalized.api.NormalizedCacheFactory

object StoreFactory {

    /**
     * JvmStatic lets Java callers use StoreFactory.createStore as a static method.
     */
    @JvmStatic
    fun createStore(
        normalizedCacheFactory: NormalizedCacheFactory,
        cacheKeyGenerator: CacheKeyGenerator,
        cacheResolver: CacheResolver
    ): ApolloStore {
        return ApolloStore(normalizedCacheFactory = normalizedCacheFactory, cacheKeyGenerator = cacheKeyGenerator, cacheResolver = cacheResolver)
    }
}
