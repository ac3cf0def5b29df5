/*
 * Extensions for wiring Apollo onto OkHttp. One routes both HTTP and WebSocket traffic through the
 * same OkHttpClient; the other turns Apollo header lists into OkHttp Headers.
 */
package app.network.apollo

import com.apollographql.apollo3.ApolloClient
import com.apollographql.apollo3.api.http.HttpHeader
import com.apollographql.apollo3.network.http.DefaultHttpEngine
import com.apollographql.apollo3.network.ws.DefaultWebSocketEngine
import okhttp3.Headers
import okhttp3.OkHttpClient

internal fun ApolloClient.Builder.configureEngines(okHttpClient: OkHttpClient): ApolloClient.Builder {
    httpEngine(DefaultHttpEngine(okHttpClient))
    webSocketEngine(DefaultWebSocketEngine(okHttpClient))

    // Returning the builder lets this call be chained with further builder calls.
    return this
}

/**
 * Converts a list of [HttpHeader] to [Headers].
 */
internal fun List<HttpHeader>.toHeaders(): Headers {
    val builder = Headers.Builder()
    for (header in this) {
        // add appends rather than replaces, so repeated header names are kept as separate entries
        // in their original order.
        builder.add(header.name, header.value)
    }
    return builder.build()
}
