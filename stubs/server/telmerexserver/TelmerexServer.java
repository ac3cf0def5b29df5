package telmerexserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;
import java.io.Closeable;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.SecureRandom;
import java.security.cert.Certificate;
import java.security.cert.CertificateFactory;
import java.util.ArrayList;
import java.util.Base64;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import javax.net.ssl.SSLContext;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Stand-in for the Telmerex backend server (the partner's trusted service that the SDK core's
 * backend client, telmerex.backend.TelmerexBackendClient, talks to), on this machine over HTTPS
 * with its own certificate (made with the JDK's keytool for 127.0.0.1 and localhost).
 *
 * It answers the requests that the client sends (POST {url}/v7/sdk/{Method}, body
 * {"{method}Request": {...}}, Basic auth with the configured user and password) with
 * {"{method}Response": {"status": {"code", "description"}, ...}} from the state that it keeps: the
 * registered app instances (their registration, confirmation token, device id, device info), each
 * instance's neon files (with the metadata version at which each changed) and the LC messages
 * queued for it, and what the phone sends back (its LC messages, their processing results, failure
 * reports). Codes from 30000 up are refusals (what the client reads as a remote error).
 */
public final class TelmerexServer implements Closeable {

    /** Refusals: an instance id that the server does not know, a wrong confirmation token, an unconfirmed instance. */
    public static final int UNKNOWN_INSTANCE = 30001;
    public static final int WRONG_TOKEN = 30002;
    public static final int NOT_CONFIRMED = 30003;

    /** An app instance as the server keeps it. */
    public static final class Instance {
        public final String id;
        public final JSONObject registration;
        /** What the server sends to the user (by the registration's confirmation method) for the confirmation. */
        public final String confirmationToken;
        public String deviceId;
        public volatile JSONObject deviceInfo;
        long metadataVersion;
        /** Neon files by project and file id, each with the metadata version at which it last changed. */
        final Map<String, JSONObject> files = new LinkedHashMap<>();
        final Map<String, Long> fileVersions = new LinkedHashMap<>();
        final List<JSONObject> lcMessagesQueued = new ArrayList<>();
        public final List<JSONObject> lcMessagesSent = new CopyOnWriteArrayList<>();
        /** What the phone sent: its LC messages, the results of the ones it processed. */
        public final List<JSONObject> lcMessagesReceived = new CopyOnWriteArrayList<>();
        public final List<JSONObject> processedLcMessages = new CopyOnWriteArrayList<>();

        Instance(String id, JSONObject registration, String confirmationToken) {
            this.id = id;
            this.registration = registration;
            this.confirmationToken = confirmationToken;
        }
    }

    private final Map<String, Instance> instances = new LinkedHashMap<>();
    /** The failure reports (lastOperationResult) that the phone sent. */
    public final List<JSONObject> failureReports = new CopyOnWriteArrayList<>();
    private final SecureRandom random = new SecureRandom();
    private final String user;
    private final String password;
    private final Path folder;
    private final HttpsServer https;
    private final ExecutorService threads = Executors.newCachedThreadPool(r -> {
        Thread thread = new Thread(r, "telmerex stand-in server");
        thread.setDaemon(true);
        return thread;
    });

    private TelmerexServer(String user, String password) throws Exception {
        this.user = user;
        this.password = password;
        folder = Files.createTempDirectory("telmerex-server");
        SSLContext tls = backend.StandInServer.tls(folder, "CN=telmerex stand-in", "SAN=ip:127.0.0.1,dns:localhost");
        https = HttpsServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        https.setHttpsConfigurator(new HttpsConfigurator(tls));
        https.createContext("/", this::answer);
        https.setExecutor(threads);
        https.start();
    }

    /** Starts a server that accepts the given user and password. */
    public static TelmerexServer start(String user, String password) throws Exception {
        return new TelmerexServer(user, password);
    }

    /** The backend URL to configure the SDK with. */
    public String url() {
        return "https://127.0.0.1:" + https.getAddress().getPort() + "/";
    }

    /** This server's certificate, the one root to pin it to. */
    public Certificate certificate() throws Exception {
        try (InputStream in = Files.newInputStream(folder.resolve("server.cer"))) {
            return CertificateFactory.getInstance("X.509").generateCertificate(in);
        }
    }

    public synchronized Instance instance(String id) {
        return find(id);
    }

    /** The instance that a registration with this public registration id created, or null. */
    public synchronized Instance registeredAs(String publicRegistrationId) {
        for (Instance instance : instances.values()) {
            if (publicRegistrationId.equals(instance.registration.optString("publicRegistrationId"))) return instance;
        }
        return null;
    }

    /** Puts a neon file (its project, file id and SDK state) for the instance; it goes out with the next sync. */
    public synchronized void putFile(String instanceId, long projectId, byte[] fileId, String state) throws JSONException {
        putFile(instanceId, projectId, fileId, state, null);
    }

    /** The same with the file's meta entries (ConfigParam's JSON: a system or custom param name and its value). */
    public synchronized void putFile(String instanceId, long projectId, byte[] fileId, String state, JSONArray meta) throws JSONException {
        Instance instance = find(instanceId);
        String id = Base64.getEncoder().encodeToString(fileId);
        instance.metadataVersion++;
        instance.files.put(projectId + "/" + id, new JSONObject().put("projectId", projectId).put("fileId", id)
                .put("fileStateSdk", state).put("metaUpdate", meta != null).putOpt("meta", meta));
        instance.fileVersions.put(projectId + "/" + id, instance.metadataVersion);
    }

    /** Queues an LC message for the instance; it goes out with the next LC message sync. */
    public synchronized void queueLcMessage(String instanceId, JSONObject message) {
        find(instanceId).lcMessagesQueued.add(message);
    }

    private void answer(HttpExchange exchange) throws IOException {
        String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        String path = exchange.getRequestURI().getPath();
        int status;
        String reply = "";
        String expected = "Basic " + Base64.getEncoder().encodeToString((user + ":" + password).getBytes(StandardCharsets.UTF_8));
        if (!"POST".equals(exchange.getRequestMethod()) || !path.startsWith("/v7/sdk/")) {
            status = 404;
        } else if (!expected.equals(exchange.getRequestHeaders().getFirst("Authorization"))) {
            status = 401;
        } else {
            String name = path.substring("/v7/sdk/".length());
            String method = name.isEmpty() ? name : Character.toLowerCase(name.charAt(0)) + name.substring(1);
            try {
                JSONObject request = new JSONObject(body).getJSONObject(method + "Request");
                JSONObject response = handle(method, request);
                if (response == null) {
                    status = 404;
                } else {
                    status = 200;
                    reply = new JSONObject().put(method + "Response", response).toString();
                }
            } catch (JSONException e) {
                status = 400;
            }
        }
        byte[] bytes = reply.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.getResponseHeaders().set("X-Correlation-Id", UUID.randomUUID().toString());
        exchange.sendResponseHeaders(status, bytes.length == 0 ? -1 : bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    private synchronized JSONObject handle(String method, JSONObject request) throws JSONException {
        if (method.equals("initiateRegistration")) {
            String id = newId();
            String token = String.format("%06d", random.nextInt(1_000_000));
            instances.put(id, new Instance(id, request, token));
            return ok().put("mobileAppInstanceId", id);
        }
        if (method.equals("lastOperationResult")) {
            failureReports.add(request);
            return ok();
        }
        Instance instance = find(request.optString("mobileAppInstanceId"));
        if (instance == null) {
            return refused(UNKNOWN_INSTANCE, "unknown mobileAppInstanceId");
        }
        switch (method) {
            case "register":
                if (!instance.confirmationToken.equals(request.getString("token"))) {
                    return refused(WRONG_TOKEN, "wrong confirmation token");
                }
                instance.deviceId = newId();
                return ok().put("deviceId", instance.deviceId);
            case "unregister":
                instances.remove(instance.id);
                return ok();
            case "updateDeviceInfo":
                instance.deviceInfo = request;
                return ok();
            case "synchronizeNeonFiles": {
                if (instance.deviceId == null) return refused(NOT_CONFIRMED, "registration not confirmed");
                long since = request.getBoolean("forceSync") ? 0 : request.getLong("metadataVersion");
                JSONArray files = new JSONArray();
                for (Map.Entry<String, JSONObject> file : instance.files.entrySet()) {
                    if (instance.fileVersions.get(file.getKey()) > since) files.put(file.getValue());
                }
                return ok().put("done", 0).put("metadataVersion", instance.metadataVersion).put("files", files);
            }
            case "synchronizeLcMessages": {
                if (instance.deviceId == null) return refused(NOT_CONFIRMED, "registration not confirmed");
                addAll(instance.lcMessagesReceived, request.optJSONArray("lcMessages"));
                addAll(instance.processedLcMessages, request.optJSONArray("processedLcMessages"));
                JSONArray out = new JSONArray();
                if (!request.optBoolean("noLcMessagesInResponse")) {
                    for (JSONObject message : instance.lcMessagesQueued) out.put(message);
                    instance.lcMessagesSent.addAll(instance.lcMessagesQueued);
                    instance.lcMessagesQueued.clear();
                }
                // 0: a round that leaves messages to confirm is followed at once.
                return ok().put("notBefore", 0).put("lcMessages", out);
            }
            default:
                return null;
        }
    }

    /** Ids are 16 random bytes in Base64 (the phone hands its instance id to its plugin as bytes). */
    private String newId() {
        byte[] bytes = new byte[16];
        random.nextBytes(bytes);
        return Base64.getEncoder().encodeToString(bytes);
    }

    /**
     * The instance that the phone names: by the instance id that its registration got, or, once
     * confirmed, by the device id that the confirmation gave it (the SDK core addresses the server
     * with that one after its registration is complete).
     */
    private Instance find(String id) {
        for (Instance instance : instances.values()) {
            if (instance.id.equals(id) || id.equals(instance.deviceId)) return instance;
        }
        return null;
    }

    private static void addAll(List<JSONObject> to, JSONArray from) throws JSONException {
        if (from == null) return;
        for (int i = 0; i < from.length(); i++) to.add(from.getJSONObject(i));
    }

    private static JSONObject ok() throws JSONException {
        return new JSONObject().put("status", new JSONObject().put("code", 0).put("description", "OK"));
    }

    private static JSONObject refused(int code, String description) throws JSONException {
        return new JSONObject().put("status", new JSONObject().put("code", code).put("description", description));
    }

    @Override
    public void close() {
        https.stop(0);
        threads.shutdownNow();
    }
}
