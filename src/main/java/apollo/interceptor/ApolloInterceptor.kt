package apollo.interceptor

/** Apollo's request interceptor, under the name that the app's interceptors give it. */
typealias ApolloInterceptor = com.apollographql.apollo3.interceptor.ApolloInterceptor
