package app.network.apollo

/** Apollo's network transport, under the name that the request chain gives it. */
typealias NetworkTransport = com.apollographql.apollo3.network.NetworkTransport
