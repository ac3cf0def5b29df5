package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.Headers;
import java.net.URI;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.util.Base64;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

/**
 * The stand-in backend's state and its answers (see {@link StandInServer}): what the app's first
 * screens ask for, answered from what it keeps.
 */
public final class Backend {

    /** Where the country lookup places this device (ISO 3166 country and subdivision codes). */
    public volatile String country = "US";
    public volatile String subdivision = "NY";

    /** The resident's account on the accounts server (its OAuth sign-in page), and the region that it is in. */
    public volatile String email = "resident@example.com";
    public volatile String password = "stand-in password";
    public volatile String region = "na";

    /** The resident's home (their tenancy, its unit and building), which the app's GraphQL queries read. */
    public volatile String firstName = "Robin";
    public volatile String lastName = "Resident";
    public volatile String tenantId = "tenant-1";
    public volatile String unitId = "unit-1";
    public volatile String unitLabel = "Unit 4B";
    public volatile String floorNumber = "4";
    public volatile String buildingId = "building-1";
    public volatile String buildingName = "Stand-in Tower";
    public volatile String timeZone = "America/New_York";

    /** Codes that the sign-in page gave and no token request redeemed yet: code -> the authorization request's parameters. */
    private final Map<String, Map<String, String>> codes = new ConcurrentHashMap<>();
    private final Set<String> accessTokens = ConcurrentHashMap.newKeySet();
    private final Set<String> refreshTokens = ConcurrentHashMap.newKeySet();
    /** The app's permanent tokens (denizen login), which its later API calls carry. */
    public final Set<String> permanentTokens = ConcurrentHashMap.newKeySet();
    private final SecureRandom random = new SecureRandom();

    public static final class Reply {
        final int status;
        final String type;
        final String body;
        String location;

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
        String path = uri.getPath();
        if (path.equals("/oauth/authorize")) return signInPage(method, uri, body);
        if (path.equals("/oauth/token") && method.equals("POST")) return token(form(body));
        String bearer = headers.getFirst("Authorization") == null ? "" : headers.getFirst("Authorization").replaceFirst("^Bearer ", "");
        if (path.equals("/api/mobile/regions/") && method.equals("GET")) {
            return accessTokens.contains(bearer) ? json("{\"regions\":[" + quote(region) + "]}") : unauthorized();
        }
        if (path.equals("/denizen/v1/login") && method.equals("POST")) {
            // The app trades its OAuth access token for its permanent token.
            String accessToken = JsonParser.parseString(body).getAsJsonObject().get("authorizationCode").getAsString();
            if (!accessTokens.contains(accessToken)) return unauthorized();
            String token = newToken();
            permanentTokens.add(token);
            return json("{\"token\":" + quote(token) + "}");
        }
        if (path.equals("/denizen/v1/graphql") && method.equals("POST")) {
            return permanentTokens.contains(bearer) ? graphQL(JsonParser.parseString(body).getAsJsonObject()) : unauthorized();
        }
        return new Reply(404, "application/json", "{\"errors\":[{\"status\":\"404\",\"title\":\"Not found\"}]}");
    }

    /**
     * The app's GraphQL API: the operations that it answers, with the fields that their documents
     * select; any other operation gets a GraphQL error.
     */
    private Reply graphQL(JsonObject request) {
        String operation = request.has("operationName") ? request.get("operationName").getAsString() : "";
        JsonObject data = new JsonObject();
        if (operation.equals("Tenants")) {
            data.add("tenants", tenants());
        } else {
            JsonObject error = new JsonObject();
            error.addProperty("message", "The stand-in does not answer " + operation);
            JsonArray errors = new JsonArray();
            errors.add(error);
            JsonObject response = new JsonObject();
            response.add("errors", errors);
            return json(response.toString());
        }
        JsonObject response = new JsonObject();
        response.add("data", data);
        return json(response.toString());
    }

    /** The resident's tenancies, one page: their tenant record, with its unit and building. */
    private JsonObject tenants() {
        JsonObject pageInfo = typed("PageInfo");
        pageInfo.addProperty("hasNextPage", false);
        pageInfo.add("endCursor", null);
        JsonObject unit = typed("Unit");
        unit.addProperty("id", unitId);
        unit.addProperty("label", unitLabel);
        unit.addProperty("floorNumber", floorNumber);
        JsonObject building = typed("Building");
        building.addProperty("id", buildingId);
        building.addProperty("guid", buildingId);
        building.addProperty("name", buildingName);
        building.add("capabilities", new JsonArray());
        building.add("enabledIntegrations", new JsonArray());
        building.addProperty("timeZone", timeZone);
        building.addProperty("suspended", false);
        nulls(building, "contactLabel", "contactPhoneNumber", "amenityReservationsFeeStrategy", "virtualKeysDurationPeriod", "geofence", "intercomBleDeviceKey");
        JsonObject tenant = typed("Tenant");
        tenant.addProperty("id", tenantId);
        tenant.addProperty("firstName", firstName);
        tenant.addProperty("lastName", lastName);
        tenant.addProperty("name", firstName + " " + lastName);
        nulls(tenant, "inactiveAfter", "awayMessage", "pinCode", "legacyPinCode");
        tenant.addProperty("deliveryPassEnabled", false);
        tenant.addProperty("geofenceEnabled", false);
        tenant.addProperty("virtualKeyEnabled", false);
        tenant.addProperty("virtualFobEntryEnabled", false);
        tenant.addProperty("maintenanceRequestsEnabled", false);
        tenant.add("unit", unit);
        tenant.add("building", building);
        tenant.add("notificationPreference", null);
        JsonArray nodes = new JsonArray();
        nodes.add(tenant);
        JsonObject tenants = new JsonObject();
        tenants.add("pageInfo", pageInfo);
        tenants.add("nodes", nodes);
        return tenants;
    }

    /** Fields that the query selects and the stand-in keeps no value for. */
    private static void nulls(JsonObject object, String... fields) {
        for (String field : fields) object.add(field, null);
    }

    private static JsonObject typed(String typename) {
        JsonObject object = new JsonObject();
        object.addProperty("__typename", typename);
        return object;
    }

    /**
     * The accounts server's sign-in page: GET shows its form, POST checks the account and sends the
     * browser on to the app's redirect URI with a one-time code (OAuth 2 authorization code, PKCE).
     */
    private Reply signInPage(String method, URI uri, String body) {
        Map<String, String> request = form(uri.getRawQuery());
        if (method.equals("POST")) {
            Map<String, String> filled = form(body);
            if (email.equals(filled.get("email")) && password.equals(filled.get("password"))) {
                String code = newToken();
                codes.put(code, request);
                Reply redirect = new Reply(302, "text/html", "");
                redirect.location = request.get("redirect_uri") + "?code=" + code + "&state=" + encode(request.get("state"));
                return redirect;
            }
        }
        String error = method.equals("POST") ? "<p>Wrong email or password</p>" : "";
        return new Reply(200, "text/html", "<html><body>" + error + "<form method=\"post\" action=\"/oauth/authorize?"
                + uri.getRawQuery() + "\"><input name=\"email\"><input name=\"password\" type=\"password\"><button>Sign in</button></form></body></html>");
    }

    /** The token endpoint: redeems a code (its PKCE verifier checked) or a refresh token. */
    private Reply token(Map<String, String> request) {
        String grant = request.get("grant_type");
        if ("authorization_code".equals(grant)) {
            Map<String, String> authorization = codes.remove(String.valueOf(request.get("code")));
            if (authorization == null || !authorization.get("redirect_uri").equals(request.get("redirect_uri"))
                    || !authorization.get("client_id").equals(request.get("client_id"))
                    || !authorization.get("code_challenge").equals(challenge(request.get("code_verifier")))) {
                return new Reply(400, "application/json", "{\"error\":\"invalid_grant\"}");
            }
        } else if (!"refresh_token".equals(grant) || !refreshTokens.remove(String.valueOf(request.get("refresh_token")))) {
            return new Reply(400, "application/json", "{\"error\":\"invalid_grant\"}");
        }
        String access = newToken();
        String refresh = newToken();
        accessTokens.add(access);
        refreshTokens.add(refresh);
        return json("{\"access_token\":" + quote(access) + ",\"token_type\":\"Bearer\",\"expires_in\":3600,\"refresh_token\":" + quote(refresh) + "}");
    }

    private static String challenge(String verifier) {
        if (verifier == null) return "";
        try {
            byte[] hash = MessageDigest.getInstance("SHA-256").digest(verifier.getBytes(StandardCharsets.US_ASCII));
            return Base64.getUrlEncoder().withoutPadding().encodeToString(hash);
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    private String newToken() {
        byte[] bytes = new byte[24];
        random.nextBytes(bytes);
        return Base64.getUrlEncoder().withoutPadding().encodeToString(bytes);
    }

    private static Map<String, String> form(String text) {
        Map<String, String> values = new HashMap<>();
        if (text == null || text.isEmpty()) return values;
        for (String pair : text.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) values.put(URLDecoder.decode(pair.substring(0, eq), StandardCharsets.UTF_8), URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
        }
        return values;
    }

    private static String encode(String value) {
        return URLEncoder.encode(value == null ? "" : value, StandardCharsets.UTF_8);
    }

    private static Reply unauthorized() {
        return new Reply(401, "application/json", "{\"errors\":[{\"status\":\"401\",\"title\":\"Unauthorized\"}]}");
    }

    private static Reply json(String body) {
        return new Reply(200, "application/json", body);
    }

    static String quote(String text) {
        return text == null ? "null" : "\"" + text.replace("\\", "\\\\").replace("\"", "\\\"") + "\"";
    }
}
