package app.store2

/** Apollo's normalized-cache store, under the name that the cache interceptor gives it. */
typealias Store = com.apollographql.apollo3.cache.normalized.ApolloStore
