package backend;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;
import java.io.Closeable;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.KeyStore;
import java.security.Provider;
import java.security.Security;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManagerFactory;

/**
 * Stand-in for the servers that the app talks to (its backend's REST and GraphQL API, its accounts
 * server, and the country lookup that its first screen makes), on this machine. It answers from
 * the state that it keeps ({@link Backend}).
 *
 * The app is pointed at it by the device's network settings, as a phone is pointed at a proxy:
 * {@link #pointAppHere()} sets the JVM's HTTPS proxy to this server's tunnel, which takes every
 * host name that the app asks for to this server, and its trust store to this server's own
 * certificate (made here with the JDK's keytool for the host names in {@link #HOSTS}).
 */
public final class StandInServer implements Closeable {

    /**
     * The host names that the certificate names: the app's production, staging and sandbox hosts, its camera service, its door
     * unlock service and its thermostat service (each in the three environments), the review apps' discovery service, the
     * country lookup and the partner lock cloud.
     */
    static final String[] HOSTS = {"*.entryhub.example", "*.na.staging.entryhub.example", "*.na.sandbox.entryhub.example", "*.camera-prod.entryhub.example",
            "*.camera-dev.entryhub.example", "*.acme.example", "*.na.staging.acme.example", "*.na.sandbox.acme.example", "apu.example", "apu-development.example",
            "apu-staging.example", "api.thermostat.prod.example", "api.thermostat.dev.example", "api.thermostat.staging.example", "review-apps.example",
            "review-apps.app.example", "api.country.is", "*.kwiksetunite.com"};
    private static final String PASSWORD = "stand-in";

    public final Backend backend = new Backend();
    private final Path folder;
    private final HttpsServer https;
    private final ServerSocket tunnel;
    private final ExecutorService threads = Executors.newCachedThreadPool(r -> {
        Thread thread = new Thread(r, "stand-in server");
        thread.setDaemon(true);
        return thread;
    });

    private StandInServer() throws Exception {
        folder = Files.createTempDirectory("stand-in-server");
        StringBuilder names = new StringBuilder();
        for (String host : HOSTS) names.append(names.length() == 0 ? "SAN=" : ",").append("dns:").append(host);
        SSLContext tls = tls(folder, "CN=stand-in server", names.toString());
        // a trust store that holds the certificate (trust.p12)
        keytool(folder, "-importcert", "-noprompt", "-alias", "server", "-file", "server.cer", "-keystore", "trust.p12");
        InetAddress local = InetAddress.getLoopbackAddress();
        https = HttpsServer.create(new InetSocketAddress(local, 0), 0);
        https.setHttpsConfigurator(new HttpsConfigurator(tls));
        https.createContext("/", this::answer);
        https.setExecutor(threads);
        https.start();
        tunnel = new ServerSocket(0, 50, local);
        threads.execute(this::acceptTunnels);
    }

    public static StandInServer start() throws Exception {
        return new StandInServer();
    }

    /** Sets this JVM's HTTPS proxy and trust store to this server (see the class comment). */
    public void pointAppHere() {
        System.setProperty("https.proxyHost", tunnel.getInetAddress().getHostAddress());
        System.setProperty("https.proxyPort", String.valueOf(tunnel.getLocalPort()));
        System.setProperty("javax.net.ssl.trustStore", folder.resolve("trust.p12").toString());
        System.setProperty("javax.net.ssl.trustStorePassword", PASSWORD);
        System.setProperty("javax.net.ssl.trustStoreType", "PKCS12");
        // The JVM's default TLS context, and HttpsURLConnection's socket factory, read the trust store once, when first
        // used: made again, they trust this server rather than one that an earlier test started.
        try (InputStream in = Files.newInputStream(folder.resolve("trust.p12"))) {
            KeyStore trust = KeyStore.getInstance("PKCS12");
            trust.load(in, PASSWORD.toCharArray());
            TrustManagerFactory trusted = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
            trusted.init(trust);
            SSLContext context = SSLContext.getInstance("TLS");
            context.init(null, trusted.getTrustManagers(), null);
            SSLContext.setDefault(context);
            HttpsURLConnection.setDefaultSSLSocketFactory(context.getSocketFactory());
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * A self-signed certificate for the given subject names in folder (server.p12, exported as
     * server.cer), and a TLS context that serves it. Also the Telmerex backend stand-in's.
     */
    public static SSLContext tls(Path folder, String dname, String subjectNames) throws Exception {
        keytool(folder, "-genkeypair", "-alias", "server", "-keyalg", "RSA", "-keysize", "2048", "-validity", "30",
                "-dname", dname, "-ext", subjectNames, "-keystore", "server.p12");
        keytool(folder, "-exportcert", "-alias", "server", "-keystore", "server.p12", "-file", "server.cer");
        KeyStore keys = KeyStore.getInstance("PKCS12");
        try (InputStream in = Files.newInputStream(folder.resolve("server.p12"))) {
            keys.load(in, PASSWORD.toCharArray());
        }
        KeyManagerFactory keyManagers = KeyManagerFactory.getInstance("SunX509", "SunJSSE");
        keyManagers.init(keys, PASSWORD.toCharArray());
        SSLContext tls = SSLContext.getInstance("TLSv1.2", "SunJSSE");
        tls.init(keyManagers.getKeyManagers(), null, null);
        // The JDK's TLS classes read their curves from the first security provider once, when first
        // used; Robolectric puts Conscrypt, which can't give them, first before each test, and an
        // earlier test of the same JVM leaves it there. So this server starts before the tests (in a
        // @BeforeClass), and uses them once here with the JDK's own providers first.
        Provider first = Security.getProviders()[0];
        boolean lent = first.getName().equals("Conscrypt");
        if (lent) Security.removeProvider(first.getName());
        try {
            tls.createSSLEngine();
        } finally {
            if (lent) Security.insertProviderAt(first, 1);
        }
        return tls;
    }

    private static void keytool(Path folder, String... args) throws Exception {
        String[] command = new String[args.length + 5];
        command[0] = Path.of(System.getProperty("java.home"), "bin", "keytool").toString();
        System.arraycopy(args, 0, command, 1, args.length);
        System.arraycopy(new String[] {"-storetype", "PKCS12", "-storepass", PASSWORD}, 0, command, args.length + 1, 4);
        Process process = new ProcessBuilder(command).directory(folder.toFile()).redirectErrorStream(true).start();
        String output = new String(process.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
        if (process.waitFor() != 0) throw new IOException("keytool failed: " + output);
    }

    /** The proxy's side: each CONNECT host:port is answered by this server's HTTPS port, whatever the host. */
    private void acceptTunnels() {
        while (!tunnel.isClosed()) {
            try {
                Socket client = tunnel.accept();
                threads.execute(() -> openTunnel(client));
            } catch (IOException closed) {
                return;
            }
        }
    }

    private void openTunnel(Socket client) {
        try (Socket app = client; Socket server = new Socket(https.getAddress().getAddress(), https.getAddress().getPort())) {
            InputStream in = app.getInputStream();
            String head = readHead(in);
            OutputStream out = app.getOutputStream();
            if (!head.startsWith("CONNECT ")) {
                out.write("HTTP/1.1 405 Method Not Allowed\r\nContent-Length: 0\r\n\r\n".getBytes(StandardCharsets.US_ASCII));
                return;
            }
            out.write("HTTP/1.1 200 Connection established\r\n\r\n".getBytes(StandardCharsets.US_ASCII));
            out.flush();
            threads.execute(() -> pump(server, app));
            pump(app, server);
        } catch (IOException ended) {
            // the app or the server closed the tunnel
        }
    }

    private static String readHead(InputStream in) throws IOException {
        StringBuilder head = new StringBuilder();
        while (!head.toString().endsWith("\r\n\r\n")) {
            int b = in.read();
            if (b < 0) throw new IOException("tunnel closed");
            head.append((char) b);
        }
        return head.toString();
    }

    private static void pump(Socket from, Socket to) {
        try {
            from.getInputStream().transferTo(to.getOutputStream());
            to.shutdownOutput();
        } catch (IOException ended) {
            // one side closed
        }
    }

    private void answer(HttpExchange exchange) throws IOException {
        String host = exchange.getRequestHeaders().getFirst("Host");
        byte[] body = exchange.getRequestBody().readAllBytes();
        // A multipart body (files among its parts) goes on byte for byte, as ISO 8859-1; Backend reads its text parts as UTF-8.
        String type = exchange.getRequestHeaders().getFirst("Content-Type");
        Backend.Reply reply = backend.answer(exchange.getRequestMethod(), host == null ? "" : host.replaceFirst(":\\d+$", ""),
                exchange.getRequestURI(), exchange.getRequestHeaders(),
                new String(body, type != null && type.startsWith("multipart/") ? StandardCharsets.ISO_8859_1 : StandardCharsets.UTF_8));
        byte[] bytes = reply.bytes != null ? reply.bytes : reply.body.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", reply.type);
        if (reply.location != null) exchange.getResponseHeaders().set("Location", reply.location);
        exchange.sendResponseHeaders(reply.status, bytes.length == 0 ? -1 : bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    @Override
    public void close() {
        https.stop(0);
        try {
            tunnel.close();
        } catch (IOException ignored) {
            // already closed
        }
        threads.shutdownNow();
    }
}
