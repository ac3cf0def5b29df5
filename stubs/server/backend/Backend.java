package backend;

import com.sun.net.httpserver.Headers;
import java.net.URI;

/**
 * The stand-in backend's state and its answers (see {@link StandInServer}): what the app's first
 * screens ask for, answered from what it keeps.
 */
public final class Backend {

    /** Where the country lookup places this device (ISO 3166 country and subdivision codes). */
    public volatile String country = "US";
    public volatile String subdivision = "NY";

    public static final class Reply {
        final int status;
        final String type;
        final String body;

        Reply(int status, String type, String body) {
            this.status = status;
            this.type = type;
            this.body = body;
        }
    }

    Reply answer(String method, String host, URI uri, Headers headers, String body) {
        if (host.equals("api.country.is") && method.equals("GET")) {
            return json("{\"ip\":\"127.0.0.1\",\"country\":" + quote(country) + ",\"subdivision\":" + quote(subdivision) + "}");
        }
        return new Reply(404, "application/json", "{\"errors\":[{\"status\":\"404\",\"title\":\"Not found\"}]}");
    }

    private static Reply json(String body) {
        return new Reply(200, "application/json", body);
    }

    static String quote(String text) {
        return text == null ? "null" : "\"" + text.replace("\\", "\\\\").replace("\"", "\\\"") + "\"";
    }
}
