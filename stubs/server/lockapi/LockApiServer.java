package lockapi;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import java.io.Closeable;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Stand-in for the lock SDK's REST server (the lock maker's API that com.tallevo.network calls), on
 * this machine over plain HTTP. It keeps the locks (their JSON records, by lock id) and the houses'
 * activity feeds (by house id) that a test puts in, answers the SDK's reads of them, and keeps each
 * request that it has seen.
 */
public final class LockApiServer implements Closeable {

    /** One request as the server saw it. */
    public static final class Request {
        public final String method;
        public final String path;
        public final String query;
        public final Map<String, List<String>> headers;

        Request(String method, String path, String query, Map<String, List<String>> headers) {
            this.method = method;
            this.path = path;
            this.query = query;
            this.headers = headers;
        }

        public String header(String name) {
            for (Map.Entry<String, List<String>> entry : headers.entrySet()) {
                if (entry.getKey().equalsIgnoreCase(name)) return entry.getValue().get(0);
            }
            return null;
        }
    }

    public final Map<String, String> locks = new ConcurrentHashMap<>();
    public final Map<String, String> houseActivities = new ConcurrentHashMap<>();
    public final List<Request> requests = new CopyOnWriteArrayList<>();
    private final HttpServer http;

    public LockApiServer() throws IOException {
        http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        http.createContext("/", this::answer);
        http.start();
    }

    /** The API root to give the SDK (ends in "/"). */
    public String apiRoot() {
        return "http://" + http.getAddress().getAddress().getHostAddress() + ":" + http.getAddress().getPort() + "/";
    }

    private void answer(HttpExchange exchange) throws IOException {
        String method = exchange.getRequestMethod();
        String path = exchange.getRequestURI().getPath();
        String query = exchange.getRequestURI().getQuery();
        requests.add(new Request(method, path, query, exchange.getRequestHeaders()));
        exchange.getRequestBody().readAllBytes();
        String body = null;
        if (method.equals("GET") && path.startsWith("/locks/")) {
            body = locks.get(path.substring("/locks/".length()));
        } else if (method.equals("GET") && path.startsWith("/houses/") && path.endsWith("/activities")) {
            body = houseActivities.get(path.substring("/houses/".length(), path.length() - "/activities".length()));
        }
        int status = body == null ? 404 : 200;
        if (body == null) body = "{\"code\":404,\"message\":\"Not found: " + path + "\"}";
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json");
        exchange.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    @Override
    public void close() {
        http.stop(0);
    }
}
