package http2;

import android.os.Handler;
import android.util.Base64;

import com.fullstory.FS;
import com.google.firebase.perf.network.FirebasePerfUrlConnection;
import com.telmerex.mobile.sdk.base.ErrorInfo;

import app.telmerex.model.ResultStatus;

import java.io.IOException;
import java.net.URL;
import java.net.URLConnection;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;
import java.security.cert.Certificate;
import java.security.cert.X509Certificate;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.TrustManagerFactory;

import org.json.JSONObject;

import task.RequestTask;

/**
 * Sets up and creates secure connections
 * (in terms of HTTPS) to the backend server.
 */
public class SecureHttpConnector {

    private final Handler handler; // handler to the creating thread (e.g. UI thread)
    private final String baseUrl; // backend server base URL
    private final String userAgentVersion; // SDK version sent in the User-Agent header
    private final boolean useCustomCertificates; // if false, the device's preinstalled trust store is used
    private final Certificate[] certificates; // custom certificates
    private TlsSocketFactory sslSocketFactory = null; // custom SSLSocketFactory with cipher filtering
    private boolean hasCredentials = false;
    private String basicAuthToken; // basic auth (base 64 encoded string)

    /**
     * Creates a new <c>SecureHttpConnector</c> that provides HTTPS connections
     * secured by the specified parameters.
     *
     * @param handler               the handler to be used when operating asynchronously
     * @param baseUrl               the base URL of the backend server
     * @param username              the username to authenticate to the backend
     * @param password              the password of the user
     * @param useCustomCertificates flag indicating if only the certificates provided in <c>certificates</c>
     *                              are to be used or if the standard device trust store can be used
     * @param certificates          array of certificates to be used to secure the HTTPS connections
     * @param userAgentVersion      the version sent in the User-Agent header
     * @throws com.telmerex.mobile.sdk.connection.ConnectionException Indicates any issues with respect to secure connection setup
     */
    public SecureHttpConnector(
            Handler handler,
            String baseUrl, String username, String password,
            boolean useCustomCertificates, Certificate[] certificates,
            String userAgentVersion
    ) throws com.telmerex.mobile.sdk.connection.ConnectionException {
        this.handler = handler;
        this.baseUrl = baseUrl;
        this.userAgentVersion = userAgentVersion;
        this.useCustomCertificates = useCustomCertificates;
        // The array is cloned, so later changes to the caller's array do not alter the trust
        // setup; null becomes an empty array, so no certificate is trusted when custom
        // certificates are used.
        if (certificates != null) {
            this.certificates = certificates.clone();
        } else {
            this.certificates = new Certificate[0];
        }
        // Credentials count only when both parts are non-null and non-empty; otherwise
        // addAuthorization sends no Authorization header.
        if (username != null && !"".equals(username) && password != null && !"".equals(password)) {
            hasCredentials = true;
            String basicAuthStr = String.format("%s:%s", username, password);
            // For example, "user" and "pw" give "user:pw", encoded as "dXNlcjpwdw==". NO_WRAP
            // keeps the token on one line, as a header value requires.
            basicAuthToken = Base64.encodeToString(basicAuthStr.getBytes(StandardCharsets.UTF_8), Base64.NO_WRAP);
        }
        // The socket factory is built eagerly, so certificate or TLS setup errors surface from the
        // constructor as a_2.
        initSslSocketFactory();
    }

    /**
     * The target for posting result from a helper thread to the main thread.
     *
     * @param callback the callback to be invoked to deliver the result
     * @param result   the result of the request or the exception that may have happened
     *                 if no success result could be obtained
     */
    private static void deliverResult(RequestTask callback, Result2 result) {
        callback.onResult(result);
    }

    private void initSslSocketFactory() throws com.telmerex.mobile.sdk.connection.ConnectionException {
        try {
            if (useCustomCertificates) {
                // Use the specified certificate artifacts and an empty keystore
                KeyStore keyStore = KeyStore.getInstance("BKS");
                // Loading with null creates an empty keystore, which must happen before entries
                // can be added.
                keyStore.load(null);
                if (certificates != null) {
                    for (Certificate c : certificates) {
                        try {
                            // A certificate that is not X509 fails this cast and is skipped. The
                            // alias is the subject DN, so two certificates with the same subject
                            // leave only the later one.
                            X509Certificate x509Certificate = (X509Certificate) c;
                            String certificateAlias = x509Certificate.getSubjectDN().getName();
                            keyStore.setCertificateEntry(certificateAlias, c);
                        } catch (Exception ex) {
                            // Certificate entry is dropped
                        }
                    }
                }

                // Create a trust manager that trusts the CA in the KeyStore
                String algorithm = TrustManagerFactory.getDefaultAlgorithm();
                final TrustManagerFactory trustManagerFactory = TrustManagerFactory.getInstance(algorithm);
                trustManagerFactory.init(keyStore);

                // Create an SSLContext that uses the TrustManager
                sslSocketFactory = new TlsSocketFactory(null, trustManagerFactory.getTrustManagers(), null);
            } else {
                // Uses the platform's default trust managers
                sslSocketFactory = new TlsSocketFactory();
            }
        } catch (Exception exception) {
            // Any setup failure becomes BACKEND_ERROR with GENERAL_ERROR, and the original
            // exception is kept as the cause.
            throw SdkUtils.wrapException(exception);
        }
    }

    /**
     * Deliver the result to the original caller.
     *
     * @param callback the callback to which the result needs to be delivered
     * @param result   the result object
     */
    private void postResult(final RequestTask callback, final Result2 result) {
        // The callback runs on the thread that owns this handler, not on the request's worker
        // thread.
        handler.post(() -> deliverResult(callback, result));
    }

    /**
     * See {@link SecureHttpConnector#baseUrl}.
     */
    public String getBaseUrl() {
        return baseUrl;
    }

    /**
     * Opens an {@link HttpsURLConnection} to the given URL using the configured socket factory.
     */
    public HttpsURLConnection openConnection2(String absoluteUrl) throws com.telmerex.mobile.sdk.connection.ConnectionException {
        HttpsURLConnection con;
        try {
            URL u = new URL(absoluteUrl);
            // Only https URLs pass this cast; any other scheme throws ClassCastException, which
            // the IOException handler below does not convert.
            con = (HttpsURLConnection) FirebasePerfUrlConnection.instrument(FS.urlconnection_wrapInstance(((URLConnection) u.openConnection())));
            // Connect and read each wait at most 60000 ms, or 60 seconds.
            con.setConnectTimeout(60000);
            con.setReadTimeout(60000);

            if (sslSocketFactory == null) {
                initSslSocketFactory();
            }

            con.setSSLSocketFactory(sslSocketFactory);
        } catch (IOException ioEx) {
            String msg = String.format("Problem opening URL connection: %s", ioEx.getLocalizedMessage());
            ResultStatus resultStatus = new ResultStatus(com.telmerex.mobile.sdk.model.ErrorCode.HTTP_NETWORK_PROBLEM.b(), msg);
            ErrorInfo errorInfo = new ErrorInfo(ErrorInfo.ErrorType.BACKEND_HTTP_ERROR, resultStatus);
            throw new com.telmerex.mobile.sdk.connection.ConnectionException(errorInfo);
        }

        return con;
    }

    /**
     * Sends the specified JSON content to the specified URL.
     *
     * @param url      the target URL
     * @param element  the JSON content to be send
     * @param callback the callback that is invoked once the result is available
     */
    public void sendRequest(final String url, final JSONObject element, final RequestTask callback) {
        // The sender already posts the result to the main looper; this lambda then posts it again
        // to this connector's handler, so the callback runs after two handler hops.
        new JsonRequestSender(this, result -> postResult(callback, result)).send(url, element);
    }

    public void addAuthorization(HttpsURLConnection con) {
        if (hasCredentials) {
            con.setRequestProperty("Authorization", "Basic " + basicAuthToken);
        }
    }

    public void addUserAgent(HttpsURLConnection connection) {
        // A version of "1.2" gives a header ending in "/V1.2"; a null version yields "Vnull".
        String userAgentHeader = "TelmerexMobileSdk/V" + userAgentVersion;
        connection.setRequestProperty("User-Agent", userAgentHeader);
    }
}
