/*
 * Puts OkHttp's platform certificate chain cleaner behind an abstract type owned by the app, so
 * callers depend only on cleanChain.
 */
package app.trust

import java.security.cert.Certificate
import javax.net.ssl.X509TrustManager
import okhttp3.internal.platform.Platform

abstract class CertificateChainCleaner {
    abstract fun cleanChain(chain: List<Certificate>, host: String): List<Certificate>

    companion object {
        // The platform cleaner is built once here, and each cleanChain call passes its chain and
        // host to it.
        fun fromTrustManager(trustManager: X509TrustManager): CertificateChainCleaner =
            Platform.get().buildCertificateChainCleaner(trustManager).let { cleaner ->
                object : CertificateChainCleaner() {
                    override fun cleanChain(chain: List<Certificate>, host: String) = cleaner.clean(chain, host)
                }
            }
    }
}
