/*
 * Checks that a socket from TlsSocketFactory enables only protocols and cipher suites that a
 * default-initialized TLS SSLContext offers. A local ServerSocket on a free port gives
 * createSocket something to connect to.
 */
package http2;

import static org.junit.Assert.assertTrue;

import java.net.ServerSocket;
import java.util.Arrays;

import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLParameters;
import javax.net.ssl.SSLSocket;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class TlsSocketFactoryTest {

    @Test
    public void aSocketEnablesNoProtocolOrCipherSuiteBeyondThePlatformDefaults() throws Exception {
        SSLContext context = SSLContext.getInstance("TLS");
        // init with nulls uses the default key managers, trust managers and random source, which
        // gives the platform defaults to compare against.
        context.init(null, null, null);
        SSLParameters defaults = context.getDefaultSSLParameters();
        try (ServerSocket server = new ServerSocket(0);
             SSLSocket socket = (SSLSocket) new TlsSocketFactory().createSocket("localhost", server.getLocalPort())) {
            // containsAll is a subset check: the socket may enable fewer protocols or suites than
            // the defaults, but not more.
            assertTrue(Arrays.asList(defaults.getProtocols()).containsAll(Arrays.asList(socket.getEnabledProtocols())));
            assertTrue(Arrays.asList(defaults.getCipherSuites()).containsAll(Arrays.asList(socket.getEnabledCipherSuites())));
        }
    }
}
