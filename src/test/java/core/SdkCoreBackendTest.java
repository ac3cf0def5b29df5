/*
 * Runs SdkCoreFunctions end to end against a local TelmerexServer over HTTPS. Each test registers
 * the core under its own id and confirms it with the token the server issued. It then drives a
 * sync or an unregistration and reads the server's side through TelmerexServer.Instance. The
 * server and the confirmation queue are static and shared by both tests, and register() clears the
 * queue. The work finishes asynchronously, so the tests poll with await(), which also drains the
 * Robolectric main looper.
 */
package core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import api.BackendService;

import com.telmerex.mobile.sdk.api.types.LcConfirmationMethod;
import com.telmerex.mobile.sdk.api.types.RfInterface;
import com.telmerex.mobile.sdk.api.types.SdkError;
import com.telmerex.mobile.sdk.push.LcFileType;
import com.telmerex.mobile.sdk.types.BluenetProtocol;

import evlelio.DataListener;
import evlelio.SessionListener;

import files.Callback2;
import files.FileIdentifier;

import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.lang.reflect.Proxy;
import java.net.InetAddress;
import java.net.Socket;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.KeyStore;
import java.security.cert.Certificate;
import java.util.List;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.Callable;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManagerFactory;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import sdk.contract.ErrorStatus;
import sdk.contract.MessageInfo;
import sdk.contract.NeonFile;
import sdk.impl.NeonMapper;

import telmerexserver.TelmerexServer;

/**
 * The SDK core's backend jobs against the Telmerex backend's stand-in (stubs/server/telmerexserver),
 * through cyvevia.SdkBackendAdapter and telmerex.backend.TelmerexBackendClient over HTTPS.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class SdkCoreBackendTest {
    /**
     * The 12-byte id, with file number 42, that the first test gives the server's file and the
     * second names in its LC payload.
     */
    private static final byte[] FILE_ID = {1, 2, 3, 4, 5, 6, 7, 8, 9, 10, 11, 12};
    /**
     * The server is started once for the class. Each test registers under its own id and so gets
     * its own instance.
     */
    private static TelmerexServer server;
    /** What the app's session listener heard of the last registration's confirmation. */
    private static final BlockingQueue<ErrorStatus> confirmations = new LinkedBlockingQueue<>();

    @BeforeClass
    public static void startServer() throws Exception {
        // Installed before the server starts and before the core connects, so HttpsURLConnections
        // that take the default factory get their sockets from it.
        HttpsURLConnection.setDefaultSSLSocketFactory(new DefaultAtEachConnection());
        // The same user and password are handed to the core by logRecord in register().
        server = TelmerexServer.start("user", "secret");
    }

    @AfterClass
    public static void stopServer() {
        server.close();
    }

    @Test
    public void aConfirmedRegistrationGetsTheServersNeonFilesSendsItsDeviceInfoAndItsUnregistrationWipesThem() throws Exception {
        SdkCoreFunctions core = new SdkCoreFunctions();
        TelmerexServer.Instance instance = register(core, "resident@example.com");
        assertTrue(core.isConnected());
        // Waits up to five seconds for the confirmation result that the session listener heard.
        assertEquals(SdkError.OK, confirmations.poll(5, TimeUnit.SECONDS).getError());

        // File 42 goes into the instance as DEPLOYED with two parameters: a display name and the
        // HCE interface flag set to 1.
        server.putFile(instance.id, 42L, FILE_ID, "DEPLOYED", new JSONArray()
                .put(new JSONObject().put("systemParamName", "displayName").put("stringValue", "Front door"))
                .put(new JSONObject().put("systemParamName", "rfInterfaceHceEnabled").put("longValue", 1)));
        core.pause();
        // The file arrives asynchronously after pause(), so the test waits for listItems() to show
        // it.
        await(() -> !core.listItems().isEmpty());
        Callback2 file = (Callback2) core.listItems().get(0);
        // The file's meta reaches the app's neon file, and is stored with the file.
        NeonFile neonFile = NeonMapper.toNeonFile(file);
        assertEquals("Front door", neonFile.getDisplayName());
        // rfInterfaceHceEnabled set to 1 becomes the single NFC_HCE tag.
        assertEquals(List.of(RfInterface.NFC_HCE), neonFile.getTags());
        // The same display name comes back through getPending(), which reads the stored copy.
        assertEquals("Front door", NeonMapper.toNeonFile((Callback2) core.getPending().get(0)).getDisplayName());
        // A new push token goes to the server as the device's info.
        core.sendRequest("new-push-token", BluenetProtocol.FCM);
        await(() -> instance.deviceInfo != null);
        assertEquals("new-push-token", instance.deviceInfo.getString("pushId"));
        assertEquals(Callback2.FileState.deployed, file.getFileState());

        core.stop();
        // stop() unregisters. Once the core is disconnected, its files are gone and the server no
        // longer has the instance.
        await(() -> !core.isConnected());
        assertTrue(core.listItems().isEmpty());
        assertNull(server.instance(instance.id));
    }

    @Test
    public void aSyncSendsTheAppsLcMessageAndBringsTheServersOneToTheAppWhoseResultGoesBack() throws Exception {
        SdkCoreFunctions core = new SdkCoreFunctions();
        TelmerexServer.Instance instance = register(core, "tenant@example.com");
        List<String> heard = new CopyOnWriteArrayList<>();
        // Only onEvent is recorded, as the MessageInfo text. Every other call returns null.
        core.addHandler((DataListener) Proxy.newProxyInstance(getClass().getClassLoader(), new Class<?>[]{DataListener.class},
                (proxy, method, args) -> {
                    if (method.getName().equals("onEvent")) heard.add(((MessageInfo) args[0]).getText());
                    return null;
                }));
        // Queues the app's LC message for file 42 before the sync starts.
        core.encryptPayload(new byte[]{1}, LcFileType.LCPROJ, new FileIdentifier(42L, FILE_ID));
        // The server's message m1, which the same sync delivers to the app.
        server.queueLcMessage(instance.id, new JSONObject().put("messageId", "m1").put("source", "lcproj")
                .put("sourceId", 1).put("destination", "lcmob").put("data", "AQI="));

        core.pause();
        await(() -> !instance.processedLcMessages.isEmpty());
        // Exactly one message reached the server. It carries lcmob as its source, the destination
        // that the server's own message uses.
        assertEquals(1, instance.lcMessagesReceived.size());
        assertEquals("lcmob", instance.lcMessagesReceived.get(0).getString("source"));
        assertEquals(0, core.getRetryCount());
        // The app's handling of m1 went back to the server as PROCESSED, and the listener heard m1
        // as the message text.
        assertEquals("PROCESSED", instance.processedLcMessages.get(0).getString("result"));
        await(() -> !heard.isEmpty());
        assertEquals(List.of("m1"), heard);
        // The core's database outlives the test.
        core.cleanUp();
    }

    /** The core started as the SDK starts it against the stand-in, registered under the given id and confirmed with the code the server sent. */
    private static TelmerexServer.Instance register(SdkCoreFunctions core, String publicRegistrationId) throws Exception {
        core.attachContext(RuntimeEnvironment.getApplication());
        core.flush();
        // Drops any confirmation left from an earlier test, so the caller's poll sees this
        // registration's result.
        confirmations.clear();
        core.addAdapter((SessionListener) Proxy.newProxyInstance(SdkCoreBackendTest.class.getClassLoader(),
                new Class<?>[]{SessionListener.class}, (proxy, method, args) -> {
                    if (method.getName().equals("onRequestCompleted")) confirmations.add((ErrorStatus) args[0]);
                    // equals and hashCode are answered because a proxy returning null for these
                    // primitive-returning methods would throw NullPointerException if the core
                    // compares or hashes its listeners.
                    if (method.getName().equals("equals")) return proxy == args[0];
                    if (method.getName().equals("hashCode")) return System.identityHashCode(proxy);
                    return null;
                }));
        // Points the core at the server's URL with the credentials the server was started with.
        core.logRecord(7L, "user", "secret", server.url());
        core.cleanUp();
        // The backend's setting of the pinned roots (the core pins CertificateStore's seven): the
        // stand-in's own certificate, validation stays strict.
        Field backend = SdkCoreFunctions.class.getDeclaredField("backendClient");
        backend.setAccessible(true);
        ((BackendService) backend.get(core)).setCertificateValidation(true, new Certificate[]{server.certificate()});

        // Starts the registration. The server records it under publicRegistrationId and hands back
        // an instance id.
        core.storeValue(publicRegistrationId, "push-token", BluenetProtocol.FCM, LcConfirmationMethod.EMAIL);
        // The core holds the instance id that the server gave the registration.
        await(() -> server.registeredAs(publicRegistrationId) != null
                && server.registeredAs(publicRegistrationId).id.equals(core.getEndpoint()));
        TelmerexServer.Instance instance = server.registeredAs(publicRegistrationId);
        // Confirms with the server's token. The core then reports connected, and the session
        // listener queues its onRequestCompleted result.
        core.setLabel3(instance.confirmationToken);
        await(core::isConnected);
        return instance;
    }

    /**
     * The JVM's HTTPS connections take their default socket factory once, when the first is made, with
     * the trust store set then; the tests that run later in this JVM set theirs afterwards
     * (backend.StandInServer.pointAppHere). This default makes it for each connection from the trust
     * store set at that time, as the first connection would.
     */
    static final class DefaultAtEachConnection extends SSLSocketFactory {
        /**
         * Builds a new factory on every call from the trust store named by the javax.net.ssl
         * system properties at that moment, so a property set later is still honoured. With no
         * trustStore property, init(null) makes the TrustManagerFactory use the JVM's default
         * trust material. A null password loads the store without an integrity check. Failures
         * become IllegalStateException because overrides such as getDefaultCipherSuites cannot
         * throw checked exceptions.
         */
        private static SSLSocketFactory now() {
            try {
                KeyStore trust = null;
                String path = System.getProperty("javax.net.ssl.trustStore");
                if (path != null) {
                    trust = KeyStore.getInstance(System.getProperty("javax.net.ssl.trustStoreType", KeyStore.getDefaultType()));
                    String password = System.getProperty("javax.net.ssl.trustStorePassword");
                    try (InputStream in = Files.newInputStream(Path.of(path))) {
                        trust.load(in, password == null ? null : password.toCharArray());
                    }
                }
                TrustManagerFactory trustManagers = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
                trustManagers.init(trust);
                SSLContext tls = SSLContext.getInstance("TLS");
                tls.init(null, trustManagers.getTrustManagers(), null);
                return tls.getSocketFactory();
            } catch (Exception e) {
                throw new IllegalStateException(e);
            }
        }

        /**
         * Each override asks a freshly built factory, so no socket factory is kept between
         * connections.
         */
        @Override public String[] getDefaultCipherSuites() { return now().getDefaultCipherSuites(); }
        @Override public String[] getSupportedCipherSuites() { return now().getSupportedCipherSuites(); }
        @Override public Socket createSocket() throws IOException { return now().createSocket(); }
        @Override public Socket createSocket(Socket s, String host, int port, boolean autoClose) throws IOException { return now().createSocket(s, host, port, autoClose); }
        @Override public Socket createSocket(String host, int port) throws IOException { return now().createSocket(host, port); }
        @Override public Socket createSocket(String host, int port, InetAddress local, int localPort) throws IOException { return now().createSocket(host, port, local, localPort); }
        @Override public Socket createSocket(InetAddress host, int port) throws IOException { return now().createSocket(host, port); }
        @Override public Socket createSocket(InetAddress host, int port, InetAddress local, int localPort) throws IOException { return now().createSocket(host, port, local, localPort); }
    }

    /**
     * Polls the condition every 20 ms for up to 20 seconds. Each round it idles the paused main
     * looper, so callbacks the core posts to the main thread can run. Past the deadline it fails
     * the test.
     */
    private static void await(Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 20_000;
        while (!condition.call()) {
            if (System.currentTimeMillis() > end) fail("no answer from the backend");
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
    }
}
