package apollo.interceptor

/** Apollo's interceptor chain, under the name that the app's interceptors give it. */
typealias ApolloInterceptorChain = com.apollographql.apollo3.interceptor.ApolloInterceptorChain
