/*
 * Forwards each request unchanged after attaching a new exchange from the transmitter to the
 * chain.
 */
package socket

import okhttp3.internal.http.RealInterceptorChain
import okhttp3.Interceptor
import okhttp3.Response

object PassThroughInterceptor: Interceptor {
    override fun intercept(chain: Interceptor.Chain): Response {
        //unsafe-cast the chain to get access to the transmitter
        val realChain = chain as RealInterceptorChain
        // The copy keeps the rest of the chain and only swaps in the new exchange.
        val newExchangeChain = realChain.copy(
            exchange = realChain.transmitter().newExchange(realChain)
        )
        return newExchangeChain.proceed(realChain.request())
    }
}
