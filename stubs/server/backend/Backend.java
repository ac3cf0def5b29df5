package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.Headers;
import java.net.URI;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.time.LocalDateTime;
import java.time.OffsetDateTime;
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

    /**
     * The resident's home as the app's GraphQL API gives it (see {@link GraphQL}): the user, their
     * tenancy with its unit and building, the building's doors (access points), the unit's remote
     * lock, the roles that the user holds, and the doors' openings (door releases) as they happen.
     */
    public final JsonObject user = node("User", "user-1");
    public final JsonObject unit = node("Unit", "unit-1");
    public final JsonObject building = node("Building", "building-1");
    public final JsonObject tenant = node("Tenant", "tenant-1");
    public final JsonArray doors = new JsonArray();
    public final JsonArray remoteLocks = new JsonArray();
    public final JsonArray smartLocks = new JsonArray();
    public final JsonArray roles = new JsonArray();
    public final JsonArray doorReleases = new JsonArray();
    private int lastDoorReleaseId;
    /** The visitor keys that the resident gave (the REST API's key chains, JSON:API resources), and the last id given. */
    public final JsonArray keyChains = new JsonArray();
    private int lastKeyChainId;

    public Backend() {
        user.addProperty("firstName", "Robin");
        user.addProperty("lastName", "Resident");
        user.addProperty("email", email);
        user.addProperty("hasSollaviaSmartLock", false);
        user.addProperty("contactPreference", "NOTIFICATION");
        JsonObject mfa = typed("UserMultiFactorAuthenticationConfig");
        mfa.addProperty("enabled", false);
        mfa.addProperty("required", false);
        mfa.add("types", new JsonArray());
        user.add("twoFactorAuthenticationConfig", mfa);
        unit.addProperty("label", "Unit 4B");
        unit.addProperty("floorNumber", "4");
        building.addProperty("guid", "building-1");
        building.addProperty("name", "Stand-in Tower");
        building.add("capabilities", strings("VIRTUAL_KEYS_ENABLED"));
        building.add("enabledIntegrations", new JsonArray());
        building.addProperty("timeZone", "America/New_York");
        building.addProperty("suspended", false);
        tenant.addProperty("firstName", "Robin");
        tenant.addProperty("lastName", "Resident");
        tenant.addProperty("name", "Robin Resident");
        for (String flag : new String[] {"deliveryPassEnabled", "geofenceEnabled", "virtualFobEntryEnabled", "maintenanceRequestsEnabled"}) {
            tenant.addProperty(flag, false);
        }
        tenant.addProperty("virtualKeyEnabled", true);
        tenant.add("unit", unit);
        tenant.add("building", building);
        tenant.add("accessPoints", connection("AccessPointConnection", doors));
        tenant.add("remoteLocks", connection("RemoteLockConnection", remoteLocks));
        tenant.add("ralvaTia", connection("SmartLockConnection", smartLocks));
        tenant.add("doorReleases", connection("DoorReleaseConnection", doorReleases));
        door("door-1", "Front Door", "SWIPE_TO_OPEN", "VIRTUAL_KEYS");
        door("door-2", "Garage Gate", "SWIPE_TO_OPEN");
        JsonObject unitDoor = node("RemoteLock", "remote-lock-1", "Device");
        unitDoor.addProperty("name", "Unit 4B Door");
        unitDoor.add("capabilities", strings("SWIPE_TO_OPEN"));
        unitDoor.addProperty("atUnitDoors", true);
        remoteLocks.add(unitDoor);
        JsonObject dogWalker = new JsonObject();
        dogWalker.addProperty("name", "Dog walker");
        dogWalker.addProperty("kind", "custom");
        dogWalker.addProperty("starts_at", LocalDateTime.now().minusDays(1).withNano(0).toString());
        dogWalker.addProperty("ends_at", LocalDateTime.now().plusDays(30).withNano(0).toString());
        keyChain(dogWalker);
    }

    /**
     * Opens one of the resident's doors or locks (by its id), as the building's controller does when
     * the app asks, and keeps the opening (a door release, newest first); false if the resident has
     * no such door.
     */
    private synchronized boolean open(String tenantId, String id, String method) {
        JsonElement door = find(id);
        if (!tenant.get("id").getAsString().equals(tenantId) || door.isJsonNull()
                || !(contains(doors, door) || contains(remoteLocks, door))) return false;
        JsonObject release = node("DoorRelease", "door-release-" + ++lastDoorReleaseId);
        release.addProperty("createdAt", OffsetDateTime.now().withNano(0).toString());
        release.addProperty("method", method);
        release.add(door.getAsJsonObject().get("__typename").getAsString().equals("AccessPoint") ? "accessPoint" : "device", door);
        JsonArray newestFirst = new JsonArray();
        newestFirst.add(release);
        newestFirst.addAll(doorReleases);
        while (doorReleases.size() > 0) doorReleases.remove(0);
        doorReleases.addAll(newestFirst);
        return true;
    }

    private static boolean contains(JsonArray list, JsonElement element) {
        for (JsonElement each : list) if (each == element) return true;
        return false;
    }

    /** Keeps a key chain that the resident made, with these attributes, and gives it its id: the JSON:API resource. */
    private JsonObject keyChain(JsonObject attributes) {
        JsonObject resource = new JsonObject();
        resource.addProperty("type", "keychains");
        resource.addProperty("id", String.valueOf(++lastKeyChainId));
        resource.add("attributes", attributes);
        keyChains.add(resource);
        return resource;
    }

    /** Whether a key chain has ended (its end time has passed), as the app's key list divides them. */
    private static boolean expired(JsonObject keyChain) {
        JsonElement end = keyChain.getAsJsonObject("attributes").get("ends_at");
        return end == null || end.isJsonNull() || LocalDateTime.parse(end.getAsString()).isBefore(LocalDateTime.now());
    }

    /** A door of the building (an access point) that the resident may open, at any time of the week. */
    private void door(String id, String name, String... capabilities) {
        JsonObject door = node("AccessPoint", id);
        door.addProperty("name", name);
        door.add("capabilities", strings(capabilities));
        door.addProperty("openDuration", 5);
        door.addProperty("online", true);
        door.addProperty("inOpenHours", false);
        JsonObject allWeek = typed("TimeRestriction");
        allWeek.addProperty("from", "00:00");
        allWeek.addProperty("to", "23:59");
        allWeek.add("days", strings("MONDAY", "TUESDAY", "WEDNESDAY", "THURSDAY", "FRIDAY", "SATURDAY", "SUNDAY"));
        JsonArray accessTimes = new JsonArray();
        accessTimes.add(allWeek);
        door.add("accessTimes", accessTimes);
        door.add("building", building);
        door.add("devices", connection("DeviceConnection", new JsonArray()));
        doors.add(door);
    }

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
            return json("{\"country\":" + quote(country) + ",\"subdivision\":" + quote(subdivision) + "}");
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
        if (path.equals("/v1/access-point") && method.equals("POST")) {
            // The access point unlock service: opens a door of the resident's (swipe to open).
            if (!permanentTokens.contains(bearer)) return unauthorized();
            JsonObject request = JsonParser.parseString(body).getAsJsonObject();
            boolean opened = open(request.get("tenantId").getAsString(), request.get("accessPointId").getAsString(), "SWIPE_TO_OPEN");
            return new Reply(opened ? 200 : 404, "application/json", "{\"requestId\":" + quote(newToken()) + ",\"errorCause\":"
                    + (opened ? "null" : "\"ACCESS_POINT_NOT_FOUND\"") + "}");
        }
        if (path.startsWith("/v3/") && !permanentTokens.contains(bearer)) return unauthorized();
        if (path.equals("/v3/access_codes") && method.equals("GET")) {
            // The resident's key chains of one status, one page of 50 (the app asks page by page until one is empty).
            Map<String, String> query = form(uri.getRawQuery());
            boolean expired = "expired".equals(query.get("filter[status]"));
            int page = Integer.parseInt(query.getOrDefault("page[number]", "1"));
            JsonArray data = new JsonArray();
            synchronized (this) {
                if (tenant.get("id").getAsString().replaceAll("\\D", "").equals(query.get("filter[tenant]"))) {
                    for (JsonElement keyChain : keyChains) if (expired(keyChain.getAsJsonObject()) == expired) data.add(keyChain);
                }
            }
            JsonArray pageData = new JsonArray();
            for (int i = (page - 1) * 50; i < Math.min(data.size(), page * 50); i++) pageData.add(data.get(i));
            JsonObject document = new JsonObject();
            document.add("data", pageData);
            return json(document.toString());
        }
        if (path.matches("/v3/keychains/\\d+") && method.equals("GET")) {
            // One of the resident's key chains, by its id (the key's details); its virtual keys are those it was shared with.
            String id = path.substring(path.lastIndexOf('/') + 1);
            synchronized (this) {
                for (JsonElement keyChain : keyChains) {
                    if (keyChain.getAsJsonObject().get("id").getAsString().equals(id)) {
                        JsonObject document = new JsonObject();
                        document.add("data", keyChain);
                        return json(document.toString());
                    }
                }
            }
        }
        if (path.matches("/v3/keychains/(custom|one_time|recurring)") && method.equals("POST")) {
            // A new visitor key: the app sends the key chain's attributes.
            JsonObject given = JsonParser.parseString(body).getAsJsonObject().getAsJsonObject("data");
            JsonObject attributes = given.has("attributes") ? given.getAsJsonObject("attributes") : new JsonObject();
            JsonObject document = new JsonObject();
            synchronized (this) {
                document.add("data", keyChain(attributes));
            }
            return json(document.toString());
        }
        if (path.equals("/denizen/v1/graphql") && method.equals("POST")) {
            return permanentTokens.contains(bearer) ? graphQL(JsonParser.parseString(body).getAsJsonObject()) : unauthorized();
        }
        return new Reply(404, "application/json", "{\"errors\":[{\"status\":\"404\",\"title\":\"Not found\"}]}");
    }

    /** The app's GraphQL API (see {@link GraphQL}); an operation that asks for a field that it lacks gets a GraphQL error. */
    private synchronized Reply graphQL(JsonObject request) {
        JsonObject response = new JsonObject();
        try {
            JsonObject variables = request.has("variables") && request.get("variables").isJsonObject() ? request.getAsJsonObject("variables") : null;
            response.add("data", GraphQL.execute(request.get("query").getAsString(), variables, this::rootField));
        } catch (RuntimeException e) {
            JsonObject error = new JsonObject();
            error.addProperty("message", String.valueOf(e.getMessage()));
            JsonArray errors = new JsonArray();
            errors.add(error);
            response.add("errors", errors);
        }
        return json(response.toString());
    }

    /** The root fields: the resident's tenancies, nodes by id, the user and their roles; the mutations change the home. */
    private JsonElement rootField(String operationType, String name, Map<String, JsonElement> arguments) {
        if (operationType.equals("query")) {
            switch (name) {
                case "tenants": {
                    JsonArray tenants = new JsonArray();
                    tenants.add(tenant);
                    return connection("TenantConnection", tenants);
                }
                case "nodes": {
                    JsonArray nodes = new JsonArray();
                    for (JsonElement id : arguments.get("ids").getAsJsonArray()) nodes.add(find(id.getAsString()));
                    return nodes;
                }
                case "node":
                    return find(arguments.get("id").getAsString());
                case "currentUser":
                    return user;
                case "roles":
                    return connection("RoleConnection", roles);
                default:
                    return null;
            }
        }
        if (operationType.equals("mutation") && name.equals("swipeToOpen")) {
            // Opens an access point or a lock (a device) of the resident's.
            JsonObject input = arguments.get("input").getAsJsonObject();
            JsonElement door = input.get("accessPointId").isJsonNull() ? input.get("deviceId") : input.get("accessPointId");
            if (door.isJsonNull() || !open(input.get("tenantId").getAsString(), door.getAsString(), "SWIPE_TO_OPEN")) {
                throw new IllegalArgumentException("No door " + door + " of tenant " + input.get("tenantId"));
            }
            JsonObject payload = typed("SwipeToOpenPayload");
            payload.add("clientMutationId", input.get("clientMutationId"));
            return payload;
        }
        return null;
    }

    /** The object of the home that has this id, or null. */
    private JsonElement find(String id) {
        for (JsonObject object : new JsonObject[] {user, unit, building, tenant}) {
            if (object.get("id").getAsString().equals(id)) return object;
        }
        for (JsonArray list : new JsonArray[] {doors, remoteLocks, smartLocks, doorReleases}) {
            for (JsonElement object : list) if (object.getAsJsonObject().get("id").getAsString().equals(id)) return object;
        }
        return JsonNull.INSTANCE;
    }

    /** A list as the API pages it: all of it on one page. */
    private static JsonObject connection(String typename, JsonArray nodes) {
        JsonObject pageInfo = typed("PageInfo");
        pageInfo.addProperty("hasNextPage", false);
        pageInfo.add("endCursor", null);
        JsonObject connection = typed(typename);
        connection.add("pageInfo", pageInfo);
        connection.add("nodes", nodes);
        return connection;
    }

    /** An object with an id (a GraphQL Node), and the interfaces that it implements besides. */
    private static JsonObject node(String typename, String id, String... interfaces) {
        JsonObject node = typed(typename);
        node.addProperty("id", id);
        JsonArray is = strings(interfaces);
        is.add("Node");
        node.add("__is", is);
        return node;
    }

    private static JsonArray strings(String... values) {
        JsonArray array = new JsonArray();
        for (String value : values) array.add(value);
        return array;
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
