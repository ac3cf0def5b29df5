/*
 * Wraps a TLS SSLContext and hands out sockets from its factory with TLS_FALLBACK_SCSV removed
 * from their enabled cipher suites. SecureHttpConnector builds it either with default managers or
 * with trust managers from its own keystore, then installs it on each HttpsURLConnection.
 */
package http2;

import java.io.IOException;
import java.net.InetAddress;
import java.net.Socket;
import java.security.KeyManagementException;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.util.Arrays;

import javax.net.ssl.KeyManager;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocket;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManager;

public class TlsSocketFactory extends SSLSocketFactory {

    private SSLContext sslContext;

    /**
     * Null arguments make SSLContext.init fall back to the platform's default key managers, trust
     * managers and random source.
     */
    public TlsSocketFactory() throws KeyManagementException, NoSuchAlgorithmException {
        initContext(null, null, null);
    }

    /**
     * Layers TLS over an already connected socket; every createSocket overload delegates to the
     * context's own factory and then passes the result through configureSocket.
     */
    @Override
    public Socket createSocket(Socket s, String host, int port, boolean autoClose) throws IOException {
        return configureSocket(sslContext.getSocketFactory().createSocket(s, host, port, autoClose));
    }

    public TlsSocketFactory(KeyManager[] keyManager, TrustManager[] trustManager, SecureRandom secureRandom) throws KeyManagementException, NoSuchAlgorithmException {
        initContext(keyManager, trustManager, secureRandom);
    }

    @Override
    public Socket createSocket(InetAddress host, int port, InetAddress localHost, int localPort) throws IOException {
        return configureSocket(sslContext.getSocketFactory().createSocket(host, port, localHost, localPort));
    }

    @Override
    public Socket createSocket(String host, int port, InetAddress localHost, int localPort) throws IOException {
        return configureSocket(sslContext.getSocketFactory().createSocket(host, port, localHost, localPort));
    }

    @Override
    public Socket createSocket(InetAddress host, int port) throws IOException {
        return configureSocket(sslContext.getSocketFactory().createSocket(host, port));
    }

    @Override
    public Socket createSocket(String host, int port) throws IOException {
        return configureSocket(sslContext.getSocketFactory().createSocket(host, port));
    }

    private Socket configureSocket(Socket s) {
        // Non-SSL sockets pass through unchanged. Example: enabled suites [A, TLS_FALLBACK_SCSV,
        // B] become [A, B], keeping their order.
        if (s instanceof SSLSocket) {
            SSLSocket sslS = (SSLSocket) s;
            // Keeps the platform's default cipher suites except the excluded entry.
            sslS.setEnabledCipherSuites(
                    Arrays.stream(sslS.getEnabledCipherSuites())
                            .filter(TlsSocketFactory::isAllowedCipher)
                            .toArray(TlsSocketFactory::createCipherArray));
        }
        return s;
    }

    /**
     * Called from both constructors before any socket exists; every createSocket and cipher-suite
     * query reads sslContext, so it must be set first.
     */
    private void initContext(KeyManager[] keyManager, TrustManager[] trustManager, SecureRandom secureRandom) throws NoSuchAlgorithmException, KeyManagementException {
        sslContext = SSLContext.getInstance("TLS");
        sslContext.init(keyManager, trustManager, secureRandom);
    }

    private static boolean isAllowedCipher(String cipher) {
        // no SCSV
        return !(cipher.equals("TLS_FALLBACK_SCSV"));
    }

    /**
     * Array generator for Stream.toArray, which calls it with the count of suites the filter kept.
     */
    private static String[] createCipherArray(int n) {
        return new String[n];
    }

    /**
     * Reports the context's lists as they are; the TLS_FALLBACK_SCSV filter applies only to
     * sockets returned by createSocket.
     */
    @Override
    public String[] getDefaultCipherSuites() {
        return sslContext.getSocketFactory().getDefaultCipherSuites();
    }

    @Override
    public String[] getSupportedCipherSuites() {
        return sslContext.getSocketFactory().getSupportedCipherSuites();
    }
}
