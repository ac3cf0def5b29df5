package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;
import com.sun.net.httpserver.Headers;
import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.net.URI;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.time.Instant;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.LocalTime;
import java.time.OffsetDateTime;
import java.time.ZoneId;
import java.time.ZoneOffset;
import java.time.ZonedDateTime;
import java.time.format.DateTimeFormatter;
import java.time.format.TextStyle;
import java.time.temporal.TemporalAccessor;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import javax.imageio.ImageIO;

/**
 * The stand-in backend's state and its answers (see {@link StandInServer}): what the app's first
 * screens ask for, answered from what it keeps.
 */
public final class Backend {

    /**
     * The API's timestamps: ISO 8601 to the second, with the offset (UTC, as the app reads their
     * wall clock as UTC's) or without it (key chains); the seconds are written even when zero, as
     * the app's parsers ask for them.
     */
    static final DateTimeFormatter TIMESTAMP = DateTimeFormatter.ofPattern("yyyy-MM-dd'T'HH:mm:ssXXX");
    static final DateTimeFormatter TIMESTAMP_LOCAL = DateTimeFormatter.ofPattern("yyyy-MM-dd'T'HH:mm:ss");
    /** The key chains' times as the app sends them: with the offset written either way (+02:00 or +0200). */
    static final DateTimeFormatter SENT_TIME = DateTimeFormatter.ofPattern("yyyy-MM-dd'T'HH:mm:ss[XXX][XX]");

    /** Where the country lookup places this device (ISO 3166 country and subdivision codes). */
    public volatile String country = "US";
    public volatile String subdivision = "NY";

    /** The resident's account on the accounts server (its OAuth sign-in page), and the region that it is in. */
    public volatile String email = "resident@example.com";
    public volatile String password = "stand-in password";
    public volatile String region = "na";
    /**
     * The people whom a building invited and who have not set up their account yet (emails or phone
     * numbers), and each email or phone number that the app asked the registration status of.
     */
    public final Set<String> invited = ConcurrentHashMap.newKeySet();
    public final List<String> registrationChecks = new CopyOnWriteArrayList<>();

    /**
     * The resident's home as the app's GraphQL API gives it (see {@link GraphQL}): the user, their
     * tenancy with its unit and building, the building's doors (access points), the unit's remote
     * lock, the roles that the user holds, the doors' openings (door releases) as they happen, and
     * the intercom's calls, the messages and the visitors that the front desk let in (newest first).
     */
    public final JsonObject user = node("User", "user-1");
    public final JsonObject unit = node("Unit", "unit-1");
    public final JsonObject building = node("Building", "building-1");
    public final JsonObject tenant = node("Tenant", "tenant-1");
    public final JsonArray doors = new JsonArray();
    public final JsonArray remoteLocks = new JsonArray();
    public final JsonArray smartLocks = new JsonArray();
    /** The building's tenancies (the resident's among them), as the installer API lists them, and the fobs given to the resident's. */
    public final JsonArray tenants = new JsonArray();
    public final JsonArray fobs = new JsonArray();
    /** The smart locks' offline updates that the app asked for (the lock and the mobile credential's identifier), and the last id given. */
    public final JsonArray offlineUpdates = new JsonArray();
    private int lastOfflineUpdateId;
    /** The smart locks' audit logs that the app asked to take offline (the lock and the mobile credential's identifier). */
    public final JsonArray offlineAuditLogs = new JsonArray();
    /**
     * The user's mobile credentials (the tap-to-unlock SDK's registration), by brand, and the
     * building's Bluetooth intercom keys (AES-128, hex), by the registered device that they are for.
     */
    public final Map<String, JsonObject> mobileCredentials = new ConcurrentHashMap<>();
    public final Map<String, String> intercomKeys = new ConcurrentHashMap<>();
    /**
     * The review apps' discovery service: its account, and the review apps that it lists (a page
     * each), whose services' addresses are hosts that this stand-in serves.
     */
    public volatile String reviewUsername = "qa";
    public volatile String reviewPassword = "review password";
    public final List<String> reviewApps = List.of("pr-101", "pr-102");
    private int lastFobId;
    public final JsonArray roles = new JsonArray();
    public final JsonArray doorReleases = new JsonArray();
    private int lastDoorReleaseId;
    public final JsonArray calls = new JsonArray();
    private int lastCallId;
    public final JsonArray messages = new JsonArray();
    public final JsonArray visitorLogs = new JsonArray();
    /** The visitor keys that the resident gave (the REST API's key chains, JSON:API resources), and the last id given. */
    public final JsonArray keyChains = new JsonArray();
    private int lastKeyChainId;
    /** The keys that the resident's key chains were shared with (JSON:API "virtual_keys", each with the PIN that opens the doors), and the last id given. */
    public final JsonArray virtualKeys = new JsonArray();
    private int lastVirtualKeyId;
    /** How many days a delivery pass opens the doors for. */
    static final int DELIVERY_PASS_DAYS = 30;
    /**
     * The building's amenity spaces that the resident may book (GraphQL nodes; each keeps its REST
     * resource, a JSON:API "amenity_spaces" with its opening hours, under "resource"), and the
     * unit's reservations of them (JSON:API "amenity_space_reservations"), with the last id given.
     */
    public final JsonArray amenitySpaces = new JsonArray();
    public final JsonArray reservations = new JsonArray();
    private int lastReservationId;
    /**
     * The unit's thermostat, as the thermostat service gives it (its state: mode, set points, the
     * room's temperature), and its weekly schedule (a day's wake, away, home and sleep periods).
     */
    public final JsonObject thermostat = new JsonObject();
    public final JsonObject thermostatSchedule = new JsonObject();
    /**
     * The building's cameras as its camera service lists them: each is online or not, and keeps its
     * recordings (files of a quarter hour, named by their start in UTC) for its storage days.
     */
    public final JsonArray cameras = new JsonArray();
    /**
     * The PINs that the building's other residents hold (the door keypad's codes), which no PIN of
     * this resident's may repeat: a six-digit unique PIN and a four-digit legacy one.
     */
    public final Set<String> neighboursPins = ConcurrentHashMap.newKeySet();
    /** The phone number that the resident asked to change to, and the code that the stand-in texted to it (null: none asked). */
    public volatile String pendingPhoneNumber;
    public volatile String phoneCode;
    /** The images that the app uploaded (the resident's photos), by the id given. */
    public final Map<String, byte[]> images = new ConcurrentHashMap<>();
    /** The resident's vehicles (GraphQL nodes), the plate issuers (US states) and the makes with their models. */
    public final JsonArray vehicles = new JsonArray();
    public final JsonArray licensePlateIssuers = new JsonArray();
    public final JsonArray vehicleMakes = new JsonArray();
    private int lastVehicleId;
    /** The support requests (mobile user feedbacks) that the resident sent: each part that came, by name. */
    public final List<Map<String, String>> feedbacks = new ArrayList<>();
    /**
     * The elevator calls that the resident made (the access point whose elevator was called, when),
     * and the phones that the resident registered for pushes (the device's fields as the app sent
     * them, with the id and GraphQL id given), with the last id given.
     */
    public final JsonArray elevatorCalls = new JsonArray();
    public final JsonArray devices = new JsonArray();
    private int lastDeviceId;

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
        building.add("capabilities", strings("VIRTUAL_KEYS_ENABLED", "DELIVERY_PASS_ENABLED", "AMENITY_RESERVATIONS_ENABLED", "SMART_HOME_MANAGEMENT_ENABLED",
                "VISITOR_LOGS_ENABLED", "BLE_ACCESS_ENABLED", "CALL_ELEVATOR_ENABLED", "CAMERA_MANAGEMENT_ENABLED"));
        building.add("enabledIntegrations", strings("ELSANIX"));
        building.addProperty("timeZone", "America/New_York");
        building.addProperty("amenityReservationsFeeStrategy", "DISPLAY_FEES");
        building.addProperty("suspended", false);
        tenant.addProperty("firstName", "Robin");
        tenant.addProperty("lastName", "Resident");
        tenant.addProperty("name", "Robin Resident");
        for (String flag : new String[] {"geofenceEnabled", "virtualFobEntryEnabled", "maintenanceRequestsEnabled", "vehicleAccessToolsEnabled",
                "vehicleVisitorPassesEnabled"}) {
            tenant.addProperty(flag, false);
        }
        tenant.addProperty("vehicleAccessToolLimit", 5);
        tenant.addProperty("virtualKeyEnabled", true);
        tenant.addProperty("deliveryPassEnabled", true);
        tenant.add("unit", unit);
        tenant.add("building", building);
        tenant.add("accessPoints", connection("AccessPointConnection", doors));
        tenant.add("remoteLocks", connection("RemoteLockConnection", remoteLocks));
        tenant.add("ralvaTia", connection("SmartLockConnection", smartLocks));
        tenant.add("doorReleases", connection("DoorReleaseConnection", doorReleases));
        tenant.add("calls", connection("CallConnection", calls));
        tenant.add("messages", connection("MessageConnection", messages));
        tenant.add("dorneLor", connection("PeltaLinConnection", visitorLogs));
        tenant.add("amenities", connection("AmenityConnection", amenitySpaces));
        tenant.addProperty("awayMessage", "");
        tenant.addProperty("pinCode", "482913");
        tenant.addProperty("legacyPinCode", "4829");
        neighboursPins.add("111111");
        neighboursPins.add("1111");
        JsonObject notifications = typed("NotificationPreference");
        notifications.addProperty("call", "VIDEO_CALL");
        notifications.addProperty("doNotDisturb", false);
        notifications.add("doorOpen", strings("NOTIFICATION"));
        notifications.add("message", strings("NOTIFICATION", "EMAIL"));
        tenant.add("notificationPreference", notifications);
        tenant.add("vehicles", connection("VehicleConnection", vehicles));
        for (String[] state : new String[][] {{"NY", "New York"}, {"NJ", "New Jersey"}, {"CT", "Connecticut"}}) {
            JsonObject issuer = node("LicensePlateIssuer", "license-plate-issuer-" + state[0]);
            issuer.addProperty("country", "US");
            issuer.addProperty("name", state[1]);
            licensePlateIssuers.add(issuer);
        }
        for (String[] make : new String[][] {{"Ford", "Focus", "Mustang"}, {"Toyota", "Camry", "Corolla"}, {"Volvo", "XC40", "XC90"}}) {
            JsonObject models = new JsonObject();
            models.addProperty("make", make[0]);
            models.add("models", strings(make[1], make[2]));
            vehicleMakes.add(models);
        }
        tenant.add("vendorRfidTags", connection("VendorRFIDTagConnection", fobs));
        tenants.add(tenant);
        building.add("tenants", connection("TenantConnection", tenants));
        amenitySpace(1, "Rooftop Lounge", "08:00", "22:00");
        door("door-1", "Front Door", "SWIPE_TO_OPEN", "VIRTUAL_KEYS");
        door("door-2", "Garage Gate", "SWIPE_TO_OPEN", "VIRTUAL_KEYS");
        // The lobby door also opens over Bluetooth (its intercom) and calls the elevator.
        JsonObject intercom = node("Intercom", "intercom-1", "Device");
        intercom.addProperty("name", "Lobby intercom");
        intercom.addProperty("serialNumber", "IC-0001");
        door("door-3", "Lobby", "SWIPE_TO_OPEN", "BLUETOOTH", "ELEVATOR_CALL").getAsJsonObject("devices").getAsJsonArray("nodes").add(intercom);
        JsonObject unitDoor = node("RemoteLock", "remote-lock-1", "Device");
        unitDoor.addProperty("name", "Unit 4B Door");
        unitDoor.add("capabilities", strings("SWIPE_TO_OPEN"));
        unitDoor.addProperty("atUnitDoors", true);
        remoteLocks.add(unitDoor);
        JsonObject dogWalker = new JsonObject();
        dogWalker.addProperty("name", "Dog walker");
        dogWalker.addProperty("kind", "custom");
        dogWalker.addProperty("starts_at", LocalDateTime.now().minusDays(1).format(TIMESTAMP_LOCAL));
        dogWalker.addProperty("ends_at", LocalDateTime.now().plusDays(30).format(TIMESTAMP_LOCAL));
        keyChain(dogWalker);
        thermostat();
        doorActivity();
        camera("camera-1", "Lobby", true, 7);
        camera("camera-2", "Parking Garage", false, 0);
    }

    /**
     * The unit's door activity besides its openings: three calls from the lobby intercom (a visitor
     * let in, a delivery missed, a visitor answered), three messages (from the building, from the
     * package room, from the building) and two visitors that the front desk let in (its operator, a
     * QR key), an hour apart.
     */
    private void doorActivity() {
        JsonObject intercom = node("Intercom", "intercom-1", "Device");
        intercom.addProperty("name", "Lobby Intercom");
        JsonObject frontDesk = node("FrontDeskStation", "front-desk-1", "Device");
        frontDesk.addProperty("name", "Front Desk");
        String[][] callsGiven = {{"VISITOR", "OPENED_DOOR"}, {"DELIVERY", "CANCELED"}, {"VISITOR", "CONNECTED"}};
        for (int i = 0; i < callsGiven.length; i++) {
            JsonObject call = node("Call", "call-" + ++lastCallId);
            call.addProperty("guid", "call-guid-" + (i + 1));
            call.addProperty("loggedAt", hoursAgo(i + 1));
            call.addProperty("imageUrl", "https://media.entryhub.example/calls/call-" + (i + 1) + ".png");
            call.addProperty("notificationType", callsGiven[i][0]);
            call.addProperty("displayStatus", callsGiven[i][1]);
            call.add("device", intercom);
            calls.add(call);
        }
        String[][] messagesGiven = {{"Water shut-off", "The water is off on Friday from 10 to 12.", "BUILDING"},
                {"Package arrived", "A package is waiting for you at the front desk.", "DELIVERY"},
                {"Lift service", "The lift is serviced on Monday morning.", "BUILDING"}};
        for (int i = 0; i < messagesGiven.length; i++) {
            JsonObject message = node("TextMessage", "message-" + (i + 1), "Message");
            message.addProperty("title", messagesGiven[i][0]);
            message.addProperty("body", messagesGiven[i][1]);
            message.addProperty("createdAt", hoursAgo(i + 1));
            message.add("imageUrl", JsonNull.INSTANCE);
            message.add("logoUrl", JsonNull.INSTANCE);
            message.addProperty("origin", messagesGiven[i][2]);
            message.add("source", frontDesk);
            messages.add(message);
        }
        String[][] visitors = {{"Alex Visitor", "OPERATOR"}, {"Sam Courier", "QR_KEY"}};
        for (int i = 0; i < 2; i++) {
            JsonObject visitor = node("PeltaLin", "visitor-log-" + (i + 1));
            visitor.addProperty("name", visitors[i][0]);
            visitor.addProperty("imageUrl", "https://media.entryhub.example/visitor_logs/visitor-log-" + (i + 1) + ".png");
            visitor.addProperty("approvalMethod", visitors[i][1]);
            visitor.addProperty("loggedAt", hoursAgo(i + 1));
            visitor.add("frontDeskStation", frontDesk);
            visitorLogs.add(visitor);
        }
    }

    /** A time [hours] before now, as the API writes it (UTC). */
    private static String hoursAgo(int hours) {
        return OffsetDateTime.now(ZoneOffset.UTC).minusHours(hours).format(TIMESTAMP);
    }

    /** A camera of the building, online or not, that keeps its recordings for [storageDays] days (none for 0). */
    private void camera(String id, String name, boolean online, int storageDays) {
        JsonObject camera = new JsonObject();
        camera.addProperty("id", id);
        camera.addProperty("name", name);
        camera.addProperty("isOnline", online);
        camera.addProperty("isAuthenticated", true);
        camera.addProperty("storageDuration", storageDays);
        camera.addProperty("snapshotUrl", "https://media.entryhub.example/cameras/" + id + ".png");
        camera.addProperty("canViewRecordings", storageDays > 0);
        cameras.add(camera);
    }

    /** A recording's file name: its start, in UTC. */
    private static final DateTimeFormatter RECORDING = DateTimeFormatter.ofPattern("yyyy-MM-dd--HH-mm-ss'.mp4'").withZone(ZoneOffset.UTC);
    private static final long RECORDING_SECONDS = 900;

    /**
     * The camera service (under /v1/): whether the resident may view the building's cameras, a page
     * of them (by name, those whose name holds the query), and a camera's recordings: the file that
     * holds a moment (UTC, to the minute), or the nearest one kept when none does, with its
     * neighbours, and where a file is played from.
     */
    private Reply cameraService(String path, Map<String, String> query) {
        String buildingPath = "/v1/buildings/" + building.get("guid").getAsString();
        boolean enabled = building.getAsJsonArray("capabilities").contains(new JsonPrimitive("CAMERA_MANAGEMENT_ENABLED"));
        if (path.equals(buildingPath + "/camera-access")) return json("{\"canViewCameras\":" + enabled + "}");
        if (!enabled) return new Reply(403, "application/json", "{\"error\":\"Forbidden\"}");
        if (path.equals(buildingPath + "/cameras")) {
            String search = query.getOrDefault("query", "").toLowerCase(Locale.US);
            List<JsonObject> found = new ArrayList<>();
            for (JsonElement camera : cameras) {
                if (camera.getAsJsonObject().get("name").getAsString().toLowerCase(Locale.US).contains(search)) found.add(camera.getAsJsonObject());
            }
            found.sort((a, b) -> a.get("name").getAsString().compareTo(b.get("name").getAsString()));
            int page = Integer.parseInt(query.getOrDefault("page", "1"));
            int size = Integer.parseInt(query.getOrDefault("pageSize", "15"));
            JsonArray data = new JsonArray();
            for (int i = (page - 1) * size; i < Math.min(found.size(), page * size); i++) data.add(found.get(i));
            return json("{\"data\":" + data + ",\"page\":" + page + ",\"pageSize\":" + size + ",\"totalItems\":" + found.size()
                    + ",\"totalPages\":" + (found.size() + size - 1) / size + "}");
        }
        String recordings = "/v1/storage/recordings/buildings/" + building.get("guid").getAsString() + "/cameras/";
        String[] parts = path.startsWith(recordings) ? path.substring(recordings.length()).split("/") : new String[0];
        int days = 0;
        for (JsonElement camera : cameras) {
            if (parts.length >= 2 && camera.getAsJsonObject().get("id").getAsString().equals(parts[0])) days = camera.getAsJsonObject().get("storageDuration").getAsInt();
        }
        if (days == 0) return new Reply(404, "application/json", "{\"error\":\"No recordings\"}");
        // The files kept: from the first quarter hour of the storage days to the one recording now.
        long last = System.currentTimeMillis() / 1000 / RECORDING_SECONDS * RECORDING_SECONDS;
        long first = last - days * 86400L;
        if (parts[1].equals("sequence")) {
            long moment = LocalDateTime.parse(query.get("query"), DateTimeFormatter.ofPattern("yyyy-MM-dd--HH-mm")).toEpochSecond(ZoneOffset.UTC);
            long start = Math.min(last, Math.max(first, moment / RECORDING_SECONDS * RECORDING_SECONDS));
            return json("{\"previousFilename\":" + quote(start > first ? RECORDING.format(Instant.ofEpochSecond(start - RECORDING_SECONDS)) : null)
                    + ",\"currentFilename\":" + quote(RECORDING.format(Instant.ofEpochSecond(start)))
                    + ",\"nextFilename\":" + quote(start < last ? RECORDING.format(Instant.ofEpochSecond(start + RECORDING_SECONDS)) : null)
                    + ",\"hasMatch\":" + (moment >= first && moment < last + RECORDING_SECONDS) + "}");
        }
        if (parts[1].equals("files") && parts.length == 3) {
            long start = LocalDateTime.parse(parts[2], RECORDING).toEpochSecond(ZoneOffset.UTC);
            if (start >= first && start <= last && start % RECORDING_SECONDS == 0) {
                return json("{\"url\":" + quote("https://media.entryhub.example/recordings/" + parts[0] + "/" + parts[2]) + "}");
            }
        }
        return new Reply(404, "application/json", "{\"error\":\"No such recording\"}");
    }

    /** The unit's thermostat: heating to 68 °F in a room at 71 °F, online, with no schedule yet. */
    private void thermostat() {
        thermostat.addProperty("provider", "Stand-in");
        thermostat.addProperty("model", "Stand-in thermostat");
        thermostat.addProperty("macId", "00:00:00:00:00:01");
        JsonObject state = new JsonObject();
        state.addProperty("coolSetpoint", 76.0);
        state.addProperty("heatSetpoint", 68.0);
        state.addProperty("indoorTemperature", 71.0);
        state.addProperty("indoorHumidity", 40);
        state.addProperty("isReady", true);
        state.addProperty("isOnline", true);
        state.addProperty("temperatureUnit", "F");
        state.addProperty("mode", "Heat");
        state.addProperty("fanMode", "Auto");
        state.addProperty("holdType", "NoHold");
        state.add("holdUntil", JsonNull.INSTANCE);
        thermostat.add("currentState", state);
        JsonObject modes = new JsonObject();
        for (String mode : new String[] {"heat", "cool", "auto", "off"}) modes.addProperty(mode, true);
        thermostat.add("supportedModes", modes);
        JsonObject space = new JsonObject();
        space.addProperty("name", unit.get("label").getAsString());
        space.addProperty("type", "unit");
        thermostat.add("spaceRef", space);
        JsonObject settings = new JsonObject();
        settings.addProperty("minTempSetpoint", 50.0);
        settings.addProperty("maxTempSetpoint", 90.0);
        thermostat.add("buildingSettings", settings);
        JsonObject week = new JsonObject();
        for (String day : new String[] {"monday", "tuesday", "wednesday", "thursday", "friday", "saturday", "sunday"}) week.add(day, JsonNull.INSTANCE);
        thermostatSchedule.add("schedule", week);
    }

    /**
     * The thermostat service's answers for the unit's thermostat (under /buildings/{building}/units/{unit}/thermostat):
     * its state, a change of its set points, mode and hold (set points within the building's bounds),
     * of its fan, its schedule read and replaced, and when the schedule next takes over (building time).
     */
    private synchronized Reply thermostat(String method, String rest, String body) {
        JsonObject state = thermostat.getAsJsonObject("currentState");
        if (rest.isEmpty() && method.equals("GET")) return json(thermostat.toString());
        if (rest.isEmpty() && method.equals("PUT")) {
            JsonObject change = JsonParser.parseString(body).getAsJsonObject();
            JsonObject bounds = thermostat.getAsJsonObject("buildingSettings");
            for (String setpoint : new String[] {"heatSetpoint", "coolSetpoint"}) {
                double value = change.get(setpoint).getAsDouble();
                if (value < bounds.get("minTempSetpoint").getAsDouble() || value > bounds.get("maxTempSetpoint").getAsDouble()) {
                    return new Reply(422, "application/json", "{\"error\":\"Set point out of range\"}");
                }
            }
            for (String field : new String[] {"heatSetpoint", "coolSetpoint", "mode", "holdType", "holdUntil"}) state.add(field, change.get(field));
            return json(thermostat.toString());
        }
        if (rest.equals("/fan") && method.equals("PUT")) {
            state.add("fanMode", JsonParser.parseString(body).getAsJsonObject().get("fanMode"));
            return json(thermostat.toString());
        }
        if (rest.equals("/schedule") && method.equals("PUT")) {
            thermostatSchedule.add("schedule", JsonParser.parseString(body).getAsJsonObject().get("schedule"));
        }
        if (rest.equals("/schedule")) return json(thermostatSchedule.toString());
        if (rest.equals("/schedule/next") && method.equals("GET")) {
            // Today's next period that is not cancelled; the hold lasts until it starts.
            ZoneId zone = ZoneId.of(building.get("timeZone").getAsString());
            ZonedDateTime now = ZonedDateTime.now(zone);
            JsonElement today = thermostatSchedule.getAsJsonObject("schedule").get(now.getDayOfWeek().getDisplayName(TextStyle.FULL, Locale.US).toLowerCase(Locale.US));
            boolean any = false;
            String next = null;
            for (JsonElement day : thermostatSchedule.getAsJsonObject("schedule").asMap().values()) any |= day != null && !day.isJsonNull();
            if (today != null && today.isJsonObject()) {
                for (JsonElement period : today.getAsJsonObject().asMap().values()) {
                    if (period == null || period.isJsonNull() || period.getAsJsonObject().get("isCancelled").getAsBoolean()) continue;
                    String start = period.getAsJsonObject().get("startTime").getAsString();
                    if (LocalTime.parse(start).isAfter(now.toLocalTime()) && (next == null || start.compareTo(next) < 0)) next = start;
                }
            }
            return json("{\"hasScheduledPeriods\":" + any + ",\"nextScheduledPeriodStart\":" + quote(next)
                    + ",\"defaultHoldUntil\":" + quote(next) + ",\"timeZone\":" + quote(zone.getId()) + "}");
        }
        return new Reply(404, "application/json", "{\"error\":\"Not found\"}");
    }

    /**
     * The resident's account and home settings over REST (the caller's permanent token checked
     * before): the name and call preference, the password, the phone number (confirmed by a
     * texted code), the photo, the tenancy's notification settings, the unit's do-not-disturb and
     * PINs, the vehicle makes and the support requests; null for any other request. What the app
     * itself checks (a blank name, the current password, the code, a PIN of the building's other
     * residents) is refused here too (422).
     */
    private synchronized Reply account(String method, String host, URI uri, Headers headers, String body) {
        String path = uri.getPath();
        Map<String, byte[]> parts = parts(headers, body);
        String tenantDigits = tenant.get("id").getAsString().replaceAll("\\D", "");
        String unitDigits = unit.get("id").getAsString().replaceAll("\\D", "");
        JsonObject notifications = tenant.getAsJsonObject("notificationPreference");
        if (path.matches("/(mobile/)?v3/me") && method.equals("PATCH")) {
            // The user's name, and how visitors' calls reach them (the app's video call or a phone call; the call reminder
            // asks under the mobile API's prefix).
            String first = text(parts, "data[attributes][first_name]");
            String last = text(parts, "data[attributes][last_name]");
            String contact = text(parts, "data[attributes][contact_preference]");
            String call = contact == null ? null : contact.equals("mobile_app") ? "VIDEO_CALL" : contact.equals("phone_call") ? "PHONE_CALL" : "";
            if ((first != null && first.isBlank()) || (last != null && last.isBlank())) return refused("blank");
            if ("".equals(call)) return refused("invalid");
            if (first != null) user.addProperty("firstName", first);
            if (last != null) user.addProperty("lastName", last);
            if (call != null) user.addProperty("contactPreference", call);
            if (call != null) notifications.addProperty("call", call);
            return new Reply(204, "application/json", "");
        }
        if (path.equals("/api/v1/password") && method.equals("PATCH")) {
            // The accounts server: a new password (eight characters at least, confirmed), given with the current one.
            String next = text(parts, "account[password]");
            if (!password.equals(text(parts, "account[current_password]")) || next == null || next.length() < 8
                    || !next.equals(text(parts, "account[password_confirmation]"))) return refused("invalid");
            password = next;
            return new Reply(204, "application/json", "");
        }
        if (path.equals("/mobile/v3/users/phone_number_authorization") && method.equals("POST")) {
            // A new phone number (+ and its digits): a code is texted to it, and the number changes once the code comes back.
            String number = JsonParser.parseString(body).getAsJsonObject().get("phone_number").getAsString();
            if (!number.matches("\\+[1-9]\\d{7,14}")) return refused("invalid");
            pendingPhoneNumber = number;
            phoneCode = String.format("%06d", random.nextInt(1_000_000));
            return new Reply(204, "application/json", "");
        }
        if (path.equals("/mobile/v3/users/phone_number_authorization") && method.equals("PUT")) {
            if (phoneCode == null || !phoneCode.equals(JsonParser.parseString(body).getAsJsonObject().get("otp").getAsString())) return refused("invalid");
            user.addProperty("phoneNumber", pendingPhoneNumber);
            tenant.addProperty("phoneNumber", pendingPhoneNumber);
            pendingPhoneNumber = null;
            phoneCode = null;
            return new Reply(204, "application/json", "");
        }
        if (path.equals("/denizen/v1/upload/image") && method.equals("POST")) {
            // An image (the resident's photo, its "file" part), which the media host serves under the id given.
            byte[] image = parts.get("file");
            if (image == null || image.length == 0) return refused("blank");
            String id = "image-" + (images.size() + 1);
            images.put(id, image);
            return json("{\"data\":{\"id\":" + quote(id) + "}}");
        }
        if (path.equals("/v3/tenants/" + tenantDigits) && method.equals("PATCH")) {
            // How door openings and messages reach the resident (push notification, email, text message).
            String preferences = "data[attributes][preferences]";
            notifications.add("doorOpen", channels(parts, preferences + "[door_opens]", notifications.getAsJsonArray("doorOpen")));
            notifications.add("message", channels(parts, preferences + "[messages]", notifications.getAsJsonArray("message")));
            return new Reply(204, "application/json", "");
        }
        if (path.matches("(/mobile)?/v3/units/" + unitDigits) && method.equals("PATCH")) {
            // The unit's do-not-disturb (visitors' calls held) and its four-digit keypad PIN (the app sends both to the mobile API's unit).
            String doNotDisturb = text(parts, "data[attributes][do_not_disturb]");
            String pin = text(parts, "data[attributes][pin]");
            if (pin != null && !freePin(pin, 4)) return refused("taken");
            if (doNotDisturb != null) notifications.addProperty("doNotDisturb", Boolean.parseBoolean(doNotDisturb));
            if (pin != null) tenant.addProperty("legacyPinCode", pin);
            return new Reply(204, "application/json", "");
        }
        // The unit and the tenancy are named by their number, or by their id as the GraphQL API gives it (the keypad onboarding's).
        String pins = "/mobile/v3/units/" + unitDigits + "/pin/";
        String tenancy = String.valueOf(text(parts, "data[id]")).replaceAll("\\D", "");
        if (path.matches("/mobile/v3/units/\\D*" + unitDigits + "/pin/validate(/unique)?") && method.equals("POST")) {
            // Whether a four-digit (validate) or six-digit (unique) PIN may be the resident's.
            return json("{\"valid\":" + freePin(form(body).get("code"), path.endsWith("unique") ? 6 : 4) + "}");
        }
        if (path.equals(pins + "suggestion") && method.equals("GET")) {
            // A free PIN picked at random: four digits for the legacy keypad, else six.
            int digits = "true".equals(form(uri.getRawQuery()).get("legacy")) ? 4 : 6;
            String pin;
            do pin = String.format("%0" + digits + "d", random.nextInt((int) Math.pow(10, digits))); while (!freePin(pin, digits));
            return json("{\"pin\":" + quote(pin) + "}");
        }
        if (path.equals("/v3/pins/") && method.equals("PUT") && tenantDigits.equals(tenancy)) {
            // The tenancy's six-digit PIN.
            String pin = text(parts, "data[attributes][unique_code]");
            if (!freePin(pin, 6)) return refused("taken");
            tenant.addProperty("pinCode", pin);
            return new Reply(204, "application/json", "");
        }
        if (path.equals("/v3/pins/combine") && method.equals("POST") && tenantDigits.equals(tenancy)) {
            // One PIN for every door: the four-digit PIN goes.
            tenant.add("legacyPinCode", JsonNull.INSTANCE);
            return new Reply(204, "application/json", "");
        }
        if (path.equals("/mobile/v3/vehicle_makes") && method.equals("GET")) return json(vehicleMakes.toString());
        if (host.startsWith("feedbacks") && path.equals("/v3/mobile_user_feedbacks") && method.equals("POST")) {
            // A support request: its message, the app's platform and device details, and its log files.
            Map<String, String> feedback = new HashMap<>();
            parts.forEach((name, value) -> feedback.put(name, new String(value, StandardCharsets.UTF_8)));
            String message = feedback.get("data[attributes][message]");
            if (message == null || message.isBlank()) return refused("blank");
            feedbacks.add(feedback);
            return new Reply(201, "application/json", "{}");
        }
        return null;
    }

    /** Whether [pin] may be the resident's: [digits] digits, none of the building's other residents'. */
    private boolean freePin(String pin, int digits) {
        return pin != null && pin.matches("\\d{" + digits + "}") && !neighboursPins.contains(pin);
    }

    /** The channels (push, email, sms) that the parts under [prefix] turn on, or [kept] if they name none. */
    private static JsonArray channels(Map<String, byte[]> parts, String prefix, JsonArray kept) {
        JsonArray channels = new JsonArray();
        boolean given = false;
        for (String[] channel : new String[][] {{"push", "NOTIFICATION"}, {"email", "EMAIL"}, {"sms", "SMS"}}) {
            String value = text(parts, prefix + "[" + channel[0] + "]");
            given |= value != null;
            if ("true".equals(value)) channels.add(channel[1]);
        }
        return given ? channels : kept;
    }

    /**
     * The parts of a multipart/form-data body, by name: each part's bytes (the server hands such a
     * body on as ISO 8859-1, a char for each byte).
     */
    private static Map<String, byte[]> parts(Headers headers, String body) {
        Map<String, byte[]> parts = new HashMap<>();
        String type = headers.getFirst("Content-Type");
        if (type == null || !type.startsWith("multipart/")) return parts;
        String boundary = "--" + type.replaceFirst(".*boundary=\"?([^\";]+)\"?.*", "$1");
        for (String part : body.split(Pattern.quote(boundary))) {
            int blank = part.indexOf("\r\n\r\n");
            Matcher name = Pattern.compile("[; ]name=\"([^\"]*)\"").matcher(blank < 0 ? "" : part.substring(0, blank));
            if (name.find()) parts.put(name.group(1), part.substring(blank + 4, part.length() - 2).getBytes(StandardCharsets.ISO_8859_1));
        }
        return parts;
    }

    /** A text part (UTF-8), or null. */
    private static String text(Map<String, byte[]> parts, String name) {
        byte[] value = parts.get(name);
        return value == null ? null : new String(value, StandardCharsets.UTF_8);
    }

    private static Reply refused(String code) {
        return new Reply(422, "application/json", "{\"errors\":[{\"status\":\"422\",\"code\":" + quote(code) + "}]}");
    }

    /**
     * Opens one of the resident's doors or locks (by its id), as the building's controller does when
     * the app asks, and keeps the opening (a door release, newest first); false if the resident has
     * no such door.
     */
    private synchronized boolean open(String tenantId, String id, String method) {
        JsonElement door = find(id);
        if (!tenant.get("id").getAsString().equals(tenantId) || door.isJsonNull()
                || !(contains(doors, door) || contains(remoteLocks, door) || contains(smartLocks, door))) return false;
        JsonObject release = node("DoorRelease", "door-release-" + ++lastDoorReleaseId);
        release.addProperty("createdAt", OffsetDateTime.now(ZoneOffset.UTC).format(TIMESTAMP));
        release.addProperty("method", method);
        // The door's camera took a photo of the opening, which the media host serves.
        release.addProperty("imageUrl", "https://media.entryhub.example/door_releases/" + release.get("id").getAsString() + ".png");
        release.add(door.getAsJsonObject().get("__typename").getAsString().equals("AccessPoint") ? "accessPoint" : "device", door);
        JsonArray newestFirst = new JsonArray();
        newestFirst.add(release);
        newestFirst.addAll(doorReleases);
        while (doorReleases.size() > 0) doorReleases.remove(0);
        doorReleases.addAll(newestFirst);
        return true;
    }

    /**
     * A guest opens one of the resident's doors with the PIN of their virtual key (by the key's id): the opening
     * that the backend keeps, or null if there is no such key or door.
     */
    public synchronized JsonObject openWithKey(String keyId, String doorId) {
        for (JsonElement key : virtualKeys) {
            if (key.getAsJsonObject().get("id").getAsString().equals(keyId) && open(tenant.get("id").getAsString(), doorId, "VIRTUAL_KEY_PIN")) {
                JsonObject release = doorReleases.get(0).getAsJsonObject();
                release.add("virtualKey", key);
                return release;
            }
        }
        return null;
    }

    /**
     * A door's panel calls the resident: the backend keeps the call (with the door, and the app's
     * commands about it as they come) and gives the push that it sends the app for it (the push's
     * data, as Firebase hands it to the app).
     */
    public synchronized Map<String, String> ring(String doorId) {
        JsonObject door = find(doorId).getAsJsonObject();
        JsonObject panel = node("Intercom", "panel-" + doorId, "Device");
        panel.add("name", door.get("name"));
        JsonObject call = node("Call", "call-" + ++lastCallId);
        call.addProperty("guid", java.util.UUID.randomUUID().toString());
        call.addProperty("loggedAt", hoursAgo(0));
        call.addProperty("imageUrl", "https://media.entryhub.example/calls/" + call.get("id").getAsString() + ".png");
        call.addProperty("notificationType", "VISITOR");
        call.addProperty("displayStatus", "INITIALIZING");
        call.add("device", panel);
        call.add("accessPoint", door);
        call.add("commands", new JsonArray());
        JsonArray newestFirst = new JsonArray();
        newestFirst.add(call);
        newestFirst.addAll(calls);
        while (calls.size() > 0) calls.remove(0);
        calls.addAll(newestFirst);
        return callPush(call);
    }

    /** The visitor at the panel hangs up before the resident answers: the call is canceled, and the push that says so. */
    public synchronized Map<String, String> cancel(String guid) {
        JsonObject call = call(guid);
        call.addProperty("displayStatus", "CANCELED");
        return callPush(call);
    }

    /** Nobody answers before the panel stops ringing: the call times out, and the push that says so. */
    public synchronized Map<String, String> ringOut(String guid) {
        JsonObject call = call(guid);
        call.addProperty("displayStatus", "TIMEOUT_ONLINE_SIGNAL");
        return callPush(call);
    }

    /** One of the calls that the backend keeps, by its guid, or null. */
    public synchronized JsonObject call(String guid) {
        for (JsonElement call : calls) if (call.getAsJsonObject().get("guid").getAsString().equals(guid)) return call.getAsJsonObject();
        return null;
    }

    private Map<String, String> callPush(JsonObject call) {
        JsonObject door = call.getAsJsonObject("accessPoint");
        Map<String, String> push = new HashMap<>();
        push.put("guid", call.get("guid").getAsString());
        push.put("call_status", call.get("displayStatus").getAsString().toLowerCase(Locale.ROOT));
        push.put("tenant_id", tenant.get("id").getAsString());
        push.put("unit_id", unit.get("id").getAsString().replaceAll("\\D", ""));
        push.put("source_id", door.get("id").getAsString().replaceAll("\\D", ""));
        push.put("source_type", "Panel");
        push.put("source_name", door.get("name").getAsString());
        push.put("image_url", call.get("imageUrl").getAsString());
        push.put("provider", "twilio");
        push.put("provider_token", newToken());
        push.put("custom_data", "{\"notification_type\":\"call\"}");
        return push;
    }

    /**
     * A command of the app's about one of the calls (POST /v3/notifications/{command}), which the
     * call keeps; open_door opens the call's door, an opening that the backend keeps too.
     */
    private synchronized Reply panelCommand(String command, String body) {
        JsonObject call = call(JsonParser.parseString(body).getAsJsonObject().get("guid").getAsString());
        if (call == null) return new Reply(404, "application/json", "{\"errors\":[{\"status\":\"404\",\"title\":\"No such call\"}]}");
        call.getAsJsonArray("commands").add(command);
        if (command.equals("open_door")) {
            open(tenant.get("id").getAsString(), call.getAsJsonObject("accessPoint").get("id").getAsString(), "MOBILE_CALL");
            call.addProperty("displayStatus", "OPENED_DOOR");
        }
        return json("{}");
    }

    /** A call's status (JSON:API "call_statuses"), with the call that it is of. */
    private static JsonObject callStatus(JsonObject call) {
        JsonObject state = new JsonObject();
        state.addProperty("type", "call_statuses");
        state.add("id", call.get("guid"));
        JsonObject attributes = new JsonObject();
        attributes.addProperty("status", call.get("displayStatus").getAsString().toLowerCase(Locale.ROOT));
        attributes.addProperty("multiple_devices", false);
        state.add("attributes", attributes);
        JsonObject details = new JsonObject();
        details.addProperty("type", "calls");
        details.add("id", call.get("guid"));
        JsonObject callAttributes = new JsonObject();
        callAttributes.add("guid", call.get("guid"));
        callAttributes.add("panel_name", call.getAsJsonObject("device").get("name"));
        callAttributes.addProperty("notification_type", call.get("notificationType").getAsString().toLowerCase(Locale.ROOT));
        callAttributes.addProperty("source_type", "Panel");
        details.add("attributes", callAttributes);
        state.add("relationships", relationship("call", details, false));
        JsonObject document = new JsonObject();
        document.add("data", state);
        JsonArray included = new JsonArray();
        included.add(details);
        document.add("included", included);
        return document;
    }

    /**
     * An opening of a door over REST (JSON:API "door_releases", by its number): its door and its photo, and for an
     * opening with a guest's key, how and when it was made and the key's name.
     */
    private static JsonObject doorRelease(JsonObject release) {
        JsonObject resource = new JsonObject();
        resource.addProperty("type", "door_releases");
        resource.addProperty("id", release.get("id").getAsString().replaceAll("\\D", ""));
        JsonObject attributes = new JsonObject();
        JsonObject door = release.has("accessPoint") ? release.getAsJsonObject("accessPoint") : release.getAsJsonObject("device");
        attributes.add("panel_name", door.get("name"));
        attributes.add("medium_url", release.get("imageUrl"));
        attributes.add("thumb_url", release.get("imageUrl"));
        if (release.has("virtualKey")) {
            attributes.add("logged_at", release.get("createdAt"));
            attributes.addProperty("release_method", "virtual_key_pin");
            attributes.add("qr_key_name", release.getAsJsonObject("virtualKey").getAsJsonObject("attributes").get("name"));
        }
        resource.add("attributes", attributes);
        return resource;
    }

    /** The openings made with these virtual keys (by id), newest first, as REST resources. */
    private synchronized JsonArray openingsWith(List<String> keyIds) {
        JsonArray openings = new JsonArray();
        for (JsonElement release : doorReleases) {
            JsonObject key = release.getAsJsonObject().getAsJsonObject("virtualKey");
            if (key != null && keyIds.contains(key.get("id").getAsString())) openings.add(doorRelease(release.getAsJsonObject()));
        }
        return openings;
    }

    /** Removes from [list] the nodes that have these ids (all of them for null). */
    private synchronized void removeAll(JsonArray list, List<String> ids) {
        for (int i = list.size() - 1; i >= 0; i--) {
            if (ids == null || ids.contains(list.get(i).getAsJsonObject().get("id").getAsString())) list.remove(i);
        }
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

    /** The resident's key chain that has this id, or null. */
    private JsonObject keyChainOf(String id) {
        for (JsonElement keyChain : keyChains) {
            if (keyChain.getAsJsonObject().get("id").getAsString().equals(id)) return keyChain.getAsJsonObject();
        }
        return null;
    }

    /**
     * Shares [keyChain] with a visitor (a contact's name, email or SMS number, which may be none):
     * keeps the visitor's virtual key, with the PIN that opens the doors, linked to the key chain.
     */
    private JsonObject virtualKey(JsonObject keyChain, JsonObject contact) {
        JsonObject attributes = new JsonObject();
        for (String field : new String[] {"name", "email", "sms_number"}) {
            if (contact.has(field)) attributes.add(field, contact.get(field));
        }
        attributes.addProperty("pin", String.format(Locale.US, "%06d", random.nextInt(1_000_000)));
        JsonObject key = new JsonObject();
        key.addProperty("type", "virtual_keys");
        key.addProperty("id", String.valueOf(++lastVirtualKeyId));
        key.add("attributes", attributes);
        virtualKeys.add(key);
        if (!keyChain.has("relationships")) keyChain.add("relationships", new JsonObject());
        JsonObject relationships = keyChain.getAsJsonObject("relationships");
        if (!relationships.has("virtual_keys")) {
            relationships.add("virtual_keys", relationship("virtual_keys", key, true).get("virtual_keys"));
        } else {
            relationships.getAsJsonObject("virtual_keys").getAsJsonArray("data").add(link(key));
        }
        return key;
    }

    /** The ids of the virtual keys that a key chain was shared with. */
    private static List<String> virtualKeyIds(JsonObject keyChain) {
        List<String> ids = new ArrayList<>();
        JsonObject relationships = keyChain.getAsJsonObject("relationships");
        if (relationships != null && relationships.has("virtual_keys")) {
            for (JsonElement link : relationships.getAsJsonObject("virtual_keys").getAsJsonArray("data")) ids.add(link.getAsJsonObject().get("id").getAsString());
        }
        return ids;
    }

    /**
     * A JSON:API document of key chains (one, or a list) with the virtual keys that they were shared with included,
     * each with the openings made with it (its door releases, newest first), which are included too.
     */
    private JsonObject keyChainDocument(JsonElement data) {
        JsonArray chains = new JsonArray();
        if (data.isJsonArray()) chains.addAll(data.getAsJsonArray()); else chains.add(data);
        JsonArray included = new JsonArray();
        for (JsonElement chain : chains) {
            List<String> ids = virtualKeyIds(chain.getAsJsonObject());
            for (JsonElement key : virtualKeys) {
                String keyId = key.getAsJsonObject().get("id").getAsString();
                if (!ids.contains(keyId)) continue;
                JsonArray openings = new JsonArray();
                for (JsonElement opening : openingsWith(List.of(keyId))) {
                    included.add(opening);
                    openings.add(link(opening.getAsJsonObject()));
                }
                JsonObject releases = new JsonObject();
                releases.add("data", openings);
                JsonObject withOpenings = key.getAsJsonObject().deepCopy();
                withOpenings.add("relationships", new JsonObject());
                withOpenings.getAsJsonObject("relationships").add("door_releases", releases);
                included.add(withOpenings);
            }
        }
        JsonObject document = new JsonObject();
        document.add("data", data);
        document.add("included", included);
        return document;
    }

    /**
     * Keeps a delivery pass of the resident's tenancy that opens the building's doors for
     * {@link #DELIVERY_PASS_DAYS} days until [endsAt] (the stand-in's time), with the virtual key
     * whose PIN a courier enters.
     */
    public synchronized JsonObject deliveryPass(LocalDateTime endsAt) {
        JsonObject attributes = new JsonObject();
        attributes.addProperty("name", "Delivery Pass");
        attributes.addProperty("kind", "delivery_pass");
        attributes.addProperty("starts_at", endsAt.minusDays(DELIVERY_PASS_DAYS).format(TIMESTAMP_LOCAL));
        attributes.addProperty("ends_at", endsAt.format(TIMESTAMP_LOCAL));
        JsonObject pass = keyChain(attributes);
        JsonObject tenancy = new JsonObject();
        tenancy.addProperty("type", "tenants");
        tenancy.addProperty("id", tenant.get("id").getAsString().replaceAll("\\D", ""));
        pass.add("relationships", relationship("tenant", tenancy, false));
        virtualKey(pass, new JsonObject());
        return pass;
    }

    /**
     * The times of key chain attributes that the app sends (ISO 8601 with the phone's offset), in
     * the stand-in's local time, as it keeps them.
     */
    private static JsonObject localTimes(JsonObject attributes) {
        for (String field : new String[] {"starts_at", "ends_at"}) {
            JsonElement time = attributes.get(field);
            if (time == null || time.isJsonNull()) continue;
            TemporalAccessor sent = SENT_TIME.parseBest(time.getAsString(), OffsetDateTime::from, LocalDateTime::from);
            if (sent instanceof OffsetDateTime) {
                attributes.addProperty(field, ((OffsetDateTime) sent).atZoneSameInstant(ZoneId.systemDefault()).toLocalDateTime().format(TIMESTAMP_LOCAL));
            }
        }
        return attributes;
    }

    /** Whether a key chain has ended (its end time has passed), as the app's key list divides them. */
    private static boolean expired(JsonObject keyChain) {
        JsonElement end = keyChain.getAsJsonObject("attributes").get("ends_at");
        return end == null || end.isJsonNull() || LocalDateTime.parse(end.getAsString()).isBefore(LocalDateTime.now());
    }

    /** A door of the building (an access point) that the resident may open, at any time of the week. */
    public synchronized JsonObject door(String id, String name, String... capabilities) {
        JsonObject door = node("AccessPoint", id);
        // The number under which the REST API names it (a key chain's access points).
        door.addProperty("legacyId", id.replaceAll("\\D", ""));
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
        return door;
    }

    /**
     * An amenity space of the building, bookable every day between its opening and closing time
     * (building time) in half hours, two hours at most, free of charge, with no approval asked,
     * under its house rules (a document on the media host).
     */
    private void amenitySpace(int id, String name, String opens, String closes) {
        JsonObject space = node("AmenitySpace", "AmenitySpace-" + id, "Amenity");
        space.addProperty("name", name);
        space.addProperty("reservationsEnabled", true);
        space.add("imageUrl", JsonNull.INSTANCE);
        JsonObject attributes = new JsonObject();
        attributes.addProperty("name", name);
        attributes.addProperty("description", name + " of " + building.get("name").getAsString());
        attributes.addProperty("reservations_enabled", true);
        attributes.addProperty("rate_type", "per_hour");
        attributes.addProperty("reservation_fee_cents", 0);
        attributes.addProperty("maximum_occupancy", 10);
        attributes.addProperty("scheduling_increment", 1800);
        attributes.addProperty("maximum_reservation_duration", 7200);
        attributes.addProperty("minimum_lead_time", 0);
        attributes.addProperty("maximum_lead_time", 0);
        attributes.addProperty("reservation_approval_required", false);
        JsonObject rules = new JsonObject();
        rules.addProperty("id", id);
        rules.addProperty("name", "House rules");
        rules.addProperty("url", "https://media.entryhub.example/policies/" + id + ".pdf");
        JsonArray policies = new JsonArray();
        policies.add(rules);
        attributes.add("policies", policies);
        JsonObject hours = new JsonObject();
        hours.addProperty("type", "time_restrictions");
        hours.addProperty("id", String.valueOf(id));
        JsonObject hoursAttributes = new JsonObject();
        hoursAttributes.addProperty("open_time", opens);
        hoursAttributes.addProperty("close_time", closes);
        hoursAttributes.add("weekdays", strings("mon", "tue", "wed", "thu", "fri", "sat", "sun"));
        hours.add("attributes", hoursAttributes);
        JsonObject resource = new JsonObject();
        resource.addProperty("type", "amenity_spaces");
        resource.addProperty("id", String.valueOf(id));
        resource.add("attributes", attributes);
        resource.add("relationships", relationship("open_hours", hours, true));
        space.add("resource", resource);
        space.add("openHours", hours);
        amenitySpaces.add(space);
    }

    /** The JSON:API resource identifier (type and id) of [related]. */
    private static JsonObject link(JsonObject related) {
        JsonObject link = new JsonObject();
        link.addProperty("type", related.get("type").getAsString());
        link.addProperty("id", related.get("id").getAsString());
        return link;
    }

    /** A JSON:API relationships object that links [related] (a list of it, for a to-many link). */
    private static JsonObject relationship(String name, JsonObject related, boolean many) {
        JsonObject link = link(related);
        JsonObject data = new JsonObject();
        if (many) {
            JsonArray links = new JsonArray();
            links.add(link);
            data.add("data", links);
        } else {
            data.add("data", link);
        }
        JsonObject relationships = new JsonObject();
        relationships.add(name, data);
        return relationships;
    }

    /** The amenity space whose REST id is [id], or null. */
    private JsonObject amenitySpace(String id) {
        for (JsonElement space : amenitySpaces) {
            if (space.getAsJsonObject().getAsJsonObject("resource").get("id").getAsString().equals(id)) return space.getAsJsonObject();
        }
        return null;
    }

    /**
     * The times of [space] that are taken from [first] to [last] (days, building time): the unit's
     * reservations of it, as the app's booking screens mark the taken half hours from them.
     */
    private JsonArray reservableTimes(JsonObject space, LocalDate first, LocalDate last) {
        ZoneId zone = ZoneId.of(building.get("timeZone").getAsString());
        OffsetDateTime from = first.atStartOfDay(zone).toOffsetDateTime();
        OffsetDateTime to = last.plusDays(1).atStartOfDay(zone).toOffsetDateTime();
        JsonArray times = new JsonArray();
        for (JsonObject booked : reservationsOf(space)) {
            JsonObject attributes = booked.getAsJsonObject("attributes");
            OffsetDateTime start = OffsetDateTime.parse(attributes.get("starts_at").getAsString());
            OffsetDateTime end = OffsetDateTime.parse(attributes.get("ends_at").getAsString());
            if (!end.isAfter(from) || !start.isBefore(to)) continue;
            JsonObject time = new JsonObject();
            time.addProperty("type", "reservable_times");
            time.addProperty("id", booked.get("id").getAsString());
            JsonObject taken = new JsonObject();
            taken.add("starts_at", attributes.get("starts_at"));
            taken.add("ends_at", attributes.get("ends_at"));
            time.add("attributes", taken);
            times.add(time);
        }
        return times;
    }

    /** The unit's reservations of [space]. */
    private List<JsonObject> reservationsOf(JsonObject space) {
        List<JsonObject> list = new ArrayList<>();
        String id = space.getAsJsonObject("resource").get("id").getAsString();
        for (JsonElement each : reservations) {
            JsonObject reservation = each.getAsJsonObject();
            if (reservation.getAsJsonObject("relationships").getAsJsonObject("amenity_space").getAsJsonObject("data")
                    .get("id").getAsString().equals(id)) list.add(reservation);
        }
        return list;
    }

    /**
     * Keeps a reservation of [space] that the resident asked for (its start, building time, and
     * duration in seconds), if that time is to come, within the day's opening hours, no longer than
     * the space allows and free; null if not.
     */
    private JsonObject reserve(JsonObject space, String date, String time, long seconds) {
        ZoneId zone = ZoneId.of(building.get("timeZone").getAsString());
        ZonedDateTime start = LocalDate.parse(date).atTime(LocalTime.parse(time)).atZone(zone);
        ZonedDateTime end = start.plusSeconds(seconds);
        JsonObject attributes = space.getAsJsonObject("resource").getAsJsonObject("attributes");
        JsonObject hours = space.getAsJsonObject("openHours").getAsJsonObject("attributes");
        String weekday = start.getDayOfWeek().getDisplayName(TextStyle.SHORT, Locale.US).toLowerCase(Locale.US);
        if (seconds <= 0 || seconds > attributes.get("maximum_reservation_duration").getAsLong() || start.isBefore(ZonedDateTime.now(zone))
                || !hours.getAsJsonArray("weekdays").contains(new JsonPrimitive(weekday))
                || start.toLocalTime().isBefore(LocalTime.parse(hours.get("open_time").getAsString()))
                || end.toLocalDate().isAfter(start.toLocalDate()) || end.toLocalTime().isAfter(LocalTime.parse(hours.get("close_time").getAsString()))) {
            return null;
        }
        for (JsonElement each : reservableTimes(space, start.toLocalDate(), start.toLocalDate())) {
            JsonObject taken = each.getAsJsonObject().getAsJsonObject("attributes");
            if (OffsetDateTime.parse(taken.get("starts_at").getAsString()).isBefore(end.toOffsetDateTime())
                    && OffsetDateTime.parse(taken.get("ends_at").getAsString()).isAfter(start.toOffsetDateTime())) return null;
        }
        JsonObject reservation = new JsonObject();
        reservation.addProperty("type", "amenity_space_reservations");
        reservation.addProperty("id", String.valueOf(++lastReservationId));
        JsonObject fields = new JsonObject();
        fields.addProperty("name", attributes.get("name").getAsString());
        fields.addProperty("starts_at", start.withZoneSameInstant(ZoneOffset.UTC).format(TIMESTAMP));
        fields.addProperty("ends_at", end.withZoneSameInstant(ZoneOffset.UTC).format(TIMESTAMP));
        fields.addProperty("maximum_occupancy", attributes.get("maximum_occupancy").getAsInt());
        fields.addProperty("reservation_fee_cents", attributes.get("reservation_fee_cents").getAsLong());
        fields.addProperty("status", "scheduled");
        // The booking's pass: a key chain for its time (kept in the stand-in's local time), which its guests' keys share.
        JsonObject pass = new JsonObject();
        pass.addProperty("name", attributes.get("name").getAsString());
        pass.addProperty("kind", "custom");
        pass.addProperty("starts_at", start.withZoneSameInstant(ZoneId.systemDefault()).format(TIMESTAMP_LOCAL));
        pass.addProperty("ends_at", end.withZoneSameInstant(ZoneId.systemDefault()).format(TIMESTAMP_LOCAL));
        fields.addProperty("keychain_id", keyChain(pass).get("id").getAsString());
        reservation.add("attributes", fields);
        reservation.add("relationships", relationship("amenity_space", space.getAsJsonObject("resource"), false));
        reservations.add(reservation);
        return reservation;
    }

    /** [reservation] as it is answered: with the number of keys that its key chain holds now (`virtual_key_count`, its guests). */
    private JsonObject answered(JsonObject reservation) {
        JsonObject copy = reservation.deepCopy();
        JsonObject keyChain = keyChainOf(reservation.getAsJsonObject("attributes").get("keychain_id").getAsString());
        copy.getAsJsonObject("attributes").addProperty("virtual_key_count", keyChain == null ? 0 : virtualKeyIds(keyChain).size());
        return copy;
    }

    /** A JSON:API document of [data] with the amenity spaces (unless they are the data) and their opening hours included. */
    private JsonObject document(JsonElement data, boolean withSpaces) {
        JsonObject document = new JsonObject();
        document.add("data", data);
        JsonArray included = new JsonArray();
        for (JsonElement space : amenitySpaces) {
            if (withSpaces) included.add(space.getAsJsonObject().get("resource"));
            included.add(space.getAsJsonObject().get("openHours"));
        }
        document.add("included", included);
        return document;
    }

    /** Codes that the sign-in page gave and no token request redeemed yet: code -> the authorization request's parameters. */
    private final Map<String, Map<String, String>> codes = new ConcurrentHashMap<>();
    private final Set<String> accessTokens = ConcurrentHashMap.newKeySet();
    private final Set<String> refreshTokens = ConcurrentHashMap.newKeySet();
    /** The app's permanent tokens (denizen login), which its later API calls carry. */
    public final Set<String> permanentTokens = ConcurrentHashMap.newKeySet();
    /** The partner lock cloud's tokens (the Lorneno SDK's), which the backend gives the resident's tenancy. */
    public final Set<String> lornenoTokens = ConcurrentHashMap.newKeySet();
    /** The Yale lock cloud's tokens that the backend gave the resident (the lock SDK's access tokens). */
    public final Set<String> yaleTokens = ConcurrentHashMap.newKeySet();
    /** The partner lock cloud's locks: lock id -> activation state (0 pending activation, 1 activated, 2 pending deactivation). */
    public final Map<String, Integer> lornenoLocks = new ConcurrentHashMap<>();
    private final SecureRandom random = new SecureRandom();

    public static final class Reply {
        final int status;
        final String type;
        final String body;
        String location;
        /** A binary body (an image), sent in place of [body]. */
        byte[] bytes;

        Reply(int status, String type, String body) {
            this.status = status;
            this.type = type;
            this.body = body;
        }
    }

    /**
     * The photo of a door release, as the door's camera took it: a plain placeholder picture (the
     * stand-in has no camera), 640 by 480, grey with a darker door in its middle.
     */
    private static Reply photo() {
        BufferedImage image = new BufferedImage(640, 480, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = image.createGraphics();
        g.setColor(new Color(0x9E9E9E));
        g.fillRect(0, 0, 640, 480);
        g.setColor(new Color(0x5D4037));
        g.fillRect(240, 80, 160, 400);
        g.dispose();
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        try {
            ImageIO.write(image, "png", png);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        Reply reply = new Reply(200, "image/png", "");
        reply.bytes = png.toByteArray();
        return reply;
    }

    Reply answer(String method, String host, URI uri, Headers headers, String body) {
        if (host.equals("api.country.is") && method.equals("GET")) {
            return json("{\"country\":" + quote(country) + ",\"subdivision\":" + quote(subdivision) + "}");
        }
        String path = uri.getPath();
        if (host.equals("media.entryhub.example") && method.equals("GET") && path.matches("/(door_releases|calls|visitor_logs)/[a-z-]+-\\d+\\.png")) {
            synchronized (this) {
                if (!find(path.substring(path.lastIndexOf('/') + 1).replace(".png", "")).isJsonNull()) return photo();
            }
        }
        if (host.equals("media.entryhub.example") && method.equals("GET") && path.startsWith("/cameras/")) {
            // A camera's snapshot.
            synchronized (this) {
                for (JsonElement camera : cameras) if (path.equals("/cameras/" + camera.getAsJsonObject().get("id").getAsString() + ".png")) return photo();
            }
        }
        if (host.equals("media.entryhub.example") && method.equals("GET") && images.containsKey(path.replace("/images/", ""))) {
            Reply image = new Reply(200, "image/jpeg", "");
            image.bytes = images.get(path.replace("/images/", ""));
            return image;
        }
        if (host.endsWith(".kwiksetunite.com")) return partner(method, path, headers.getFirst("Authorization"));
        if (host.matches("review-apps(\\.app)?\\.example") && method.equals("GET")) return reviewApps(path, uri.getRawQuery(), headers.getFirst("Authorization"));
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
            JsonElement online;
            synchronized (this) {
                JsonElement door = find(request.get("accessPointId").getAsString());
                online = door.isJsonObject() ? door.getAsJsonObject().get("online") : null;
            }
            // A door whose controller is offline can't be opened from here.
            String cause = online != null && !online.getAsBoolean() ? "no-devices-online"
                    : open(request.get("tenantId").getAsString(), request.get("accessPointId").getAsString(), "SWIPE_TO_OPEN") ? null : "access-point-not-found";
            // A success carries no errorCause; a refusal carries the cause under its wire name.
            return new Reply(cause == null ? 200 : cause.startsWith("no-") ? 503 : 404, "application/json", "{\"requestId\":" + quote(newToken())
                    + (cause == null ? "" : ",\"errorCause\":" + quote(cause)) + "}");
        }
        if (path.equals("/mobile/v4/users/devices/") && method.equals("POST")) {
            // A phone of the resident's registers its push token: the same token keeps its device.
            if (!permanentTokens.contains(bearer)) return unauthorized();
            JsonObject device = JsonParser.parseString(body).getAsJsonObject().getAsJsonObject("device");
            synchronized (this) {
                JsonObject kept = null;
                for (JsonElement each : devices) {
                    if (each.getAsJsonObject().getAsJsonObject("attributes").get("token").equals(device.get("token"))) kept = each.getAsJsonObject();
                }
                if (kept == null) {
                    kept = new JsonObject();
                    kept.addProperty("type", "user_device_googles");
                    kept.addProperty("id", String.valueOf(++lastDeviceId));
                    kept.addProperty("createdAt", OffsetDateTime.now(ZoneOffset.UTC).format(TIMESTAMP));
                    kept.addProperty("active", false);
                    devices.add(kept);
                }
                device.addProperty("graphql_id", "mobile-device-" + kept.get("id").getAsString());
                kept.add("attributes", device);
                JsonObject document = new JsonObject();
                document.add("data", kept);
                return new Reply(201, "application/json", document.toString());
            }
        }
        if (path.matches("/mobile/v4//users/devices/[^/]+/") && method.equals("DELETE")) {
            // Signing out, the phone removes the device that it registered (the app's address has its v4 root's slash twice).
            if (!permanentTokens.contains(bearer)) return unauthorized();
            String id = path.replaceAll(".*/devices/([^/]+)/", "$1");
            synchronized (this) {
                JsonObject kept = device(null, new JsonPrimitive(id));
                if (kept != null) {
                    devices.remove(kept);
                    return new Reply(204, "application/json", "");
                }
            }
            return new Reply(404, "application/json", "");
        }
        if (path.matches("/mobile/v4/users/devices/[^/]+") && method.equals("PATCH")) {
            // The phone reports itself active (a call answered): the device keeps the attributes that it sends.
            if (!permanentTokens.contains(bearer)) return unauthorized();
            String id = path.substring(path.lastIndexOf('/') + 1);
            synchronized (this) {
                JsonObject kept = device(null, new JsonPrimitive(id));
                if (kept != null) {
                    JsonObject attributes = kept.getAsJsonObject("attributes");
                    parts(headers, body).forEach((name, value) -> {
                        if (name.matches("device\\[attributes]\\[\\w+]")) {
                            attributes.addProperty(name.replaceAll(".*\\[(\\w+)]", "$1"), new String(value, StandardCharsets.UTF_8));
                        }
                    });
                    kept.addProperty("active", true);
                    JsonObject device = new JsonObject();
                    for (String member : new String[] {"type", "id", "attributes"}) device.add(member, kept.get(member));
                    JsonObject document = new JsonObject();
                    document.add("data", device);
                    return json(document.toString());
                }
            }
            return new Reply(404, "application/json", "");
        }
        if (path.equals("/mobile/v3/registration/status") && method.equals("POST")) {
            // Whether an email or phone number has an account (the resident's), an invitation, or neither (not found).
            String asked = JsonParser.parseString(body).getAsJsonObject().get("email_or_phone").getAsString();
            registrationChecks.add(asked);
            String status = asked.equalsIgnoreCase(email) ? "registered" : invited.contains(asked) ? "invite_sent" : null;
            return status == null ? new Reply(404, "application/json", "{\"registration_status\":\"no_account\"}")
                    : json("{\"registration_status\":" + quote(status) + "}");
        }
        if (host.matches("camera-service-(prod|development|staging)\\.camera-(prod|dev)\\.entryhub\\.example") && method.equals("GET")) {
            if (!permanentTokens.contains(bearer)) return unauthorized();
            synchronized (this) {
                return cameraService(path, form(uri.getRawQuery()));
            }
        }
        if (path.startsWith("/v3/") && !permanentTokens.contains(bearer)) return unauthorized();
        if (path.equals("/v3/access_codes") && method.equals("GET")) {
            // The resident's key chains of one status, one page of 50 (the app asks page by page until one is empty), with the keys
            // that they were shared with (their PINs) included.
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
            synchronized (this) {
                return json(keyChainDocument(pageData).toString());
            }
        }
        if (path.matches("/v3/keychains/\\d+") && method.equals("GET")) {
            // One of the resident's key chains, by its id (the key's details); its virtual keys are those it was shared with.
            synchronized (this) {
                JsonObject keyChain = keyChainOf(path.substring(path.lastIndexOf('/') + 1));
                if (keyChain != null) return json(keyChainDocument(keyChain).toString());
            }
        }
        if (path.matches("/v3/keychains/\\d+") && method.equals("DELETE")) {
            // The resident deletes a key chain: it and the keys that it was shared with are gone.
            synchronized (this) {
                JsonObject keyChain = keyChainOf(path.substring(path.lastIndexOf('/') + 1));
                if (keyChain != null) {
                    List<String> ids = virtualKeyIds(keyChain);
                    keyChains.remove(keyChain);
                    for (int i = virtualKeys.size() - 1; i >= 0; i--) {
                        if (ids.contains(virtualKeys.get(i).getAsJsonObject().get("id").getAsString())) virtualKeys.remove(i);
                    }
                    return new Reply(204, "application/json", "");
                }
            }
        }
        if (path.matches("/v3/keychains/\\d+/virtual_keys") && method.equals("POST")) {
            // Shares a key chain: a virtual key for the contact that the app sends (name, email or SMS number), or for
            // each of its recipients (name, and the email or number to deliver to); the last one is the answer.
            JsonObject attributes = JsonParser.parseString(body).getAsJsonObject().getAsJsonObject("data").getAsJsonObject("attributes");
            List<JsonObject> contacts = new ArrayList<>();
            if (attributes != null && attributes.has("recipients") && attributes.get("recipients").isJsonArray()) {
                for (JsonElement recipient : attributes.getAsJsonArray("recipients")) {
                    JsonObject contact = new JsonObject();
                    contact.add("name", recipient.getAsJsonObject().get("name"));
                    String to = recipient.getAsJsonObject().get("deliver_to").getAsString();
                    contact.addProperty(to.contains("@") ? "email" : "sms_number", to);
                    contacts.add(contact);
                }
            } else {
                contacts.add(attributes == null ? new JsonObject() : attributes);
            }
            synchronized (this) {
                JsonObject keyChain = keyChainOf(path.split("/")[3]);
                if (keyChain != null) {
                    JsonObject key = null;
                    for (JsonObject contact : contacts) key = virtualKey(keyChain, contact);
                    if (key == null) return new Reply(204, "application/json", "");
                    JsonObject document = new JsonObject();
                    document.add("data", key);
                    return new Reply(201, "application/json", document.toString());
                }
            }
        }
        if (path.matches("/v3/keychains/\\d+/virtual_keys/\\d+") && method.equals("DELETE")) {
            // The key chain is no longer shared with one of its keys: the key is gone.
            synchronized (this) {
                JsonObject keyChain = keyChainOf(path.split("/")[3]);
                String id = path.split("/")[5];
                if (keyChain != null && virtualKeyIds(keyChain).contains(id)) {
                    removeAll(keyChain.getAsJsonObject("relationships").getAsJsonObject("virtual_keys").getAsJsonArray("data"), List.of(id));
                    removeAll(virtualKeys, List.of(id));
                    return new Reply(204, "application/json", "");
                }
            }
        }
        if (path.equals("/v3/keychains/delivery_pass/") && method.equals("POST")) {
            // A new delivery pass of the resident's tenancy (the app sends only the tenant), with its PIN.
            String tenantId = JsonParser.parseString(body).getAsJsonObject().getAsJsonObject("data").getAsJsonObject("relationships")
                    .getAsJsonObject("tenant").getAsJsonObject("data").get("id").getAsString();
            if (!tenant.get("id").getAsString().replaceAll("\\D", "").equals(tenantId)) {
                return new Reply(422, "application/json", "{\"errors\":[{\"status\":\"422\",\"title\":\"No such tenant\"}]}");
            }
            synchronized (this) {
                return new Reply(201, "application/json", keyChainDocument(deliveryPass(LocalDateTime.now().plusDays(DELIVERY_PASS_DAYS))).toString());
            }
        }
        if (path.matches("/v3/keychains/delivery_pass/\\d+/") && method.equals("PATCH")) {
            // A delivery pass renamed or extended: the attributes that the app sends replace the pass's.
            JsonObject given = JsonParser.parseString(body).getAsJsonObject().getAsJsonObject("data");
            synchronized (this) {
                JsonObject pass = keyChainOf(path.split("/")[4]);
                if (pass != null && pass.getAsJsonObject("attributes").get("kind").getAsString().equals("delivery_pass")) {
                    JsonObject attributes = pass.getAsJsonObject("attributes");
                    localTimes(given.getAsJsonObject("attributes")).entrySet().forEach(field -> attributes.add(field.getKey(), field.getValue()));
                    return json(keyChainDocument(pass).toString());
                }
            }
        }
        if (path.matches("/v3/keychains/(custom|one_time|recurring)") && method.equals("POST")) {
            // A new visitor key: the app sends the key chain's attributes and its relationships (tenant, doors).
            JsonObject given = JsonParser.parseString(body).getAsJsonObject().getAsJsonObject("data");
            JsonObject attributes = given.has("attributes") ? localTimes(given.getAsJsonObject("attributes")) : new JsonObject();
            JsonObject document = new JsonObject();
            synchronized (this) {
                JsonObject keyChain = keyChain(attributes);
                if (given.has("relationships")) keyChain.add("relationships", given.get("relationships"));
                document.add("data", keyChain);
            }
            return json(document.toString());
        }
        if (path.matches("/v3/me/calls/[^/]+/status") && method.equals("GET")) {
            // A panel call's status (the app asks it when the call's push comes).
            synchronized (this) {
                JsonObject call = call(path.split("/")[4]);
                if (call != null) return json(callStatus(call).toString());
            }
        }
        if (path.matches("/v3/me/calls/(bulk|\\d+/)") && method.equals("DELETE")) {
            // The resident deletes a call from the call log (by its number), or all of them (bulk, all=true).
            boolean all = path.endsWith("/bulk") && "true".equals(form(uri.getRawQuery()).get("all"));
            removeAll(calls, all ? null : List.of("call-" + path.split("/")[4]));
            return new Reply(204, "application/json", "");
        }
        if (path.equals("/v3/me/messages/bulk") && method.equals("DELETE")) {
            // The resident deletes messages, by the numbers that the query lists (ids, repeated).
            List<String> ids = new ArrayList<>();
            for (String pair : String.valueOf(uri.getRawQuery()).split("&")) if (pair.startsWith("ids=")) ids.add("message-" + pair.substring(4));
            removeAll(messages, ids);
            return new Reply(204, "application/json", "");
        }
        if (path.matches("/v3/notifications/(open_door|call_accepted|call_ended|is_active|toggle_camera)") && method.equals("POST")) {
            return panelCommand(path.substring(path.lastIndexOf('/') + 1), body);
        }
        String thermostatPath = "/buildings/" + building.get("id").getAsString() + "/units/" + unit.get("id").getAsString() + "/thermostat";
        if (host.matches("api\\.thermostat\\.(prod|dev|staging)\\.example") && (path + "/").startsWith(thermostatPath + "/")) {
            return permanentTokens.contains(bearer) ? thermostat(method, path.substring(thermostatPath.length()), body) : unauthorized();
        }
        String unitPath = "/mobile/v3/units/" + unit.get("id").getAsString().replaceAll("\\D", "") + "/amenity_spaces";
        if (path.startsWith("/mobile/v3/") && !permanentTokens.contains(bearer)) return unauthorized();
        if (path.matches("/mobile/v3/door_releases/\\d+") && method.equals("GET")) {
            // An opening by its number (the door release push's photo).
            synchronized (this) {
                JsonElement release = find("door-release-" + path.substring(path.lastIndexOf('/') + 1));
                if (!release.isJsonNull()) {
                    JsonObject document = new JsonObject();
                    document.add("data", doorRelease(release.getAsJsonObject()));
                    return json(document.toString());
                }
            }
        }
        if (path.matches("/mobile/v3/door_releases/\\d+") && method.equals("DELETE")) {
            // The resident deletes an opening from the door log (by its number).
            removeAll(doorReleases, List.of("door-release-" + path.substring(path.lastIndexOf('/') + 1)));
            return new Reply(204, "application/json", "");
        }
        if (path.matches("/denizen/v1/upload/image|/api/v1/password") && !permanentTokens.contains(bearer)) return unauthorized();
        Reply account = account(method, host, uri, headers, body);
        if (account != null) return account;
        if (path.equals(unitPath) && method.equals("GET")) {
            // The unit's amenity spaces, with their opening hours included.
            JsonArray spaces = new JsonArray();
            synchronized (this) {
                for (JsonElement space : amenitySpaces) spaces.add(space.getAsJsonObject().get("resource"));
                return json(document(spaces, false).toString());
            }
        }
        if (path.matches(unitPath + "/\\d+/reservable_times") && method.equals("POST")) {
            // The times of a space that can be booked between two days (building time).
            JsonObject period = JsonParser.parseString(body).getAsJsonObject().getAsJsonObject("data").getAsJsonObject("attributes");
            synchronized (this) {
                JsonObject space = amenitySpace(path.split("/")[6]);
                if (space != null) {
                    JsonObject document = new JsonObject();
                    document.add("data", reservableTimes(space, LocalDate.parse(period.get("start_date").getAsString()),
                            LocalDate.parse(period.get("end_date").getAsString())));
                    return json(document.toString());
                }
            }
        }
        if (path.equals(unitPath + "/reservations") && method.equals("POST")) {
            // A new reservation: its space, start (building time) and duration.
            JsonObject given = JsonParser.parseString(body).getAsJsonObject().getAsJsonObject("data");
            JsonObject attributes = given.getAsJsonObject("attributes");
            synchronized (this) {
                JsonObject space = amenitySpace(given.getAsJsonObject("relationships").getAsJsonObject("amenity_space")
                        .getAsJsonObject("data").get("id").getAsString());
                JsonObject reservation = space == null ? null : reserve(space, attributes.get("starts_at_date").getAsString(),
                        attributes.get("starts_at_time").getAsString(), Long.parseLong(attributes.get("duration").getAsString()));
                if (reservation == null) return new Reply(422, "application/json", "{\"errors\":[{\"status\":\"422\",\"title\":\"Not available\"}]}");
                return json(document(answered(reservation), true).toString());
            }
        }
        if (path.equals(unitPath + "/reservations") && method.equals("GET")) {
            // The unit's reservations, of one status if asked.
            String status = form(uri.getRawQuery()).getOrDefault("q[status_eq]", "");
            JsonArray list = new JsonArray();
            synchronized (this) {
                for (JsonElement reservation : reservations) {
                    if (status.isEmpty() || reservation.getAsJsonObject().getAsJsonObject("attributes").get("status").getAsString().equals(status)) list.add(answered(reservation.getAsJsonObject()));
                }
                return json(document(list, true).toString());
            }
        }
        if (path.matches(unitPath + "/reservations/\\d+") && method.matches("GET|PATCH")) {
            // A reservation; its pass settings (its guests' instructions, when their keys are sent) as the app changes them.
            synchronized (this) {
                for (JsonElement reservation : reservations) {
                    if (reservation.getAsJsonObject().get("id").getAsString().equals(path.substring(path.lastIndexOf('/') + 1))) {
                        JsonObject fields = reservation.getAsJsonObject().getAsJsonObject("attributes");
                        JsonObject given = method.equals("PATCH")
                                ? JsonParser.parseString(body).getAsJsonObject().getAsJsonObject("data").getAsJsonObject("attributes") : new JsonObject();
                        for (String field : new String[] {"visitor_instructions", "schedule"}) if (given.has(field)) fields.add(field, given.get(field));
                        return json(document(answered(reservation.getAsJsonObject()), true).toString());
                    }
                }
            }
        }
        if (path.equals(unitPath.replace("/amenity_spaces", "/door_releases")) && method.equals("GET")) {
            // The openings made with the keys of a key chain (a booking's pass), newest first.
            JsonArray data;
            synchronized (this) {
                JsonObject keyChain = keyChainOf(form(uri.getRawQuery()).get("filter[keychain_id]"));
                data = openingsWith(keyChain == null ? List.of() : virtualKeyIds(keyChain));
            }
            JsonObject document = new JsonObject();
            document.add("data", data);
            return json(document.toString());
        }
        if ((path.equals("/denizen/v1/graphql") || path.equals("/installer/v1/graphql")) && method.equals("POST")) {
            return permanentTokens.contains(bearer) ? graphQL(JsonParser.parseString(body).getAsJsonObject()) : unauthorized();
        }
        return new Reply(404, "application/json", "{\"errors\":[{\"status\":\"404\",\"title\":\"Not found\"}]}");
    }

    /**
     * The review apps' discovery service (under /api/discovery/v1/review_apps/), for its account
     * (Basic authorization): a page of the review apps (one each, with the next page's address),
     * and one app's details, its services with their addresses (Core: its web and API hosts,
     * Accounts: its accounts server).
     */
    private Reply reviewApps(String path, String query, String authorization) {
        String account = Base64.getEncoder().encodeToString((reviewUsername + ":" + reviewPassword).getBytes(StandardCharsets.UTF_8));
        if (!("Basic " + account).equals(authorization)) return new Reply(401, "application/json", "{\"error\":\"Invalid credentials\"}");
        String root = "/api/discovery/v1/review_apps/";
        if (path.equals(root)) {
            int page = Integer.parseInt(form(query).getOrDefault("page", "1"));
            if (page < 1 || page > reviewApps.size()) return new Reply(404, "application/json", "{\"error\":\"No such page\"}");
            String next = page < reviewApps.size() ? "https://review-apps.example" + root + "?page=" + (page + 1) : null;
            return json("{\"data\":[" + reviewApp(page, false) + "],\"page_info\":{\"next_url\":" + quote(next) + "}}");
        }
        int id = path.matches(root + "\\d+/") ? Integer.parseInt(path.substring(root.length(), path.length() - 1)) - 100 : 0;
        if (id < 1 || id > reviewApps.size()) return new Reply(404, "application/json", "{\"error\":\"Not found\"}");
        return json("{\"data\":" + reviewApp(id, true) + ",\"page_info\":null}");
    }

    /** The [n]th review app (its id is 100 + n), with its services or without them, as the list gives it. */
    private String reviewApp(int n, boolean withServices) {
        String name = reviewApps.get(n - 1);
        String services = ",\"services\":[{\"id\":1,\"name\":\"Core\",\"urls\":[\"web-" + name + ".entryhub.example\",\"api-" + name
                + ".entryhub.example\"]},{\"id\":2,\"name\":\"Accounts\",\"urls\":[\"accounts-" + name + ".entryhub.example\"]}]";
        return "{\"id\":" + (100 + n) + ",\"name\":" + quote(name) + ",\"created_at\":null,\"updated_at\":null,\"last_deployed_at\":null"
                + (withServices ? services : ",\"services\":null") + "}";
    }

    /** The partner lock cloud (the Lorneno SDK's API): the token's user, a site's time (epoch seconds) and a lock's activation state. */
    private Reply partner(String method, String path, String token) {
        if (token == null || !lornenoTokens.contains(token)) return new Reply(403, "application/json", "{\"message\":\"Forbidden\"}");
        if (method.equals("GET") && path.equals("/myinfo")) return json("{\"email\":" + quote(email) + "}");
        if (method.equals("GET") && path.matches("/sites/[^/]+/time")) return json("{\"integer\":" + System.currentTimeMillis() / 1000 + "}");
        Integer state = method.equals("GET") && path.startsWith("/devices/") ? lornenoLocks.get(path.substring("/devices/".length())) : null;
        if (state != null) return json("{\"activationState\":" + state + "}");
        return new Reply(404, "application/json", "{\"message\":\"Not found\"}");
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
                case "currentUser": {
                    // The phones that the resident registered, as Google devices, with their virtual fobs.
                    JsonArray nodes = new JsonArray();
                    for (JsonElement each : devices) {
                        JsonObject kept = each.getAsJsonObject();
                        JsonObject device = node("GoogleDevice", kept.getAsJsonObject("attributes").get("graphql_id").getAsString(), "UserDevice");
                        for (String member : new String[] {"active", "createdAt", "virtualFob"}) device.add(member, kept.get(member));
                        nodes.add(device);
                    }
                    user.add("devices", connection("UserDeviceConnection", nodes));
                    return user;
                }
                case "roles":
                    return connection("RoleConnection", roles);
                case "licensePlateIssuers":
                    return licensePlateIssuers;
                default:
                    return null;
            }
        }
        if (operationType.equals("mutation") && name.equals("requestLornenoUserAuthToken")) {
            // The partner lock cloud's token for a tenancy of the resident's (see partner()).
            JsonObject input = arguments.get("input").getAsJsonObject();
            if (!input.get("tenantId").getAsString().equals(tenant.get("id").getAsString())) {
                throw new IllegalArgumentException("No tenant " + input.get("tenantId"));
            }
            String token = newToken();
            lornenoTokens.add(token);
            JsonObject userAuthToken = typed("UserAuthToken");
            userAuthToken.addProperty("expiresIn", 3600);
            userAuthToken.addProperty("idToken", token);
            JsonObject payload = typed("RequestLornenoUserAuthTokenPayload");
            payload.add("userAuthToken", userAuthToken);
            payload.add("clientMutationId", input.get("clientMutationId"));
            return payload;
        }
        if (operationType.equals("mutation") && name.equals("requestYaleUserAuthToken")) {
            // The Yale lock cloud's token for the resident: header, claims (the user, when it expires: what the lock SDK
            // reads of it, in Base64 as it decodes them) and signature.
            long expiresIn = 3600;
            String claims = "{\"userId\":" + quote(user.get("id").getAsString()) + ",\"exp\":\"" + (System.currentTimeMillis() / 1000 + expiresIn) + "\"}";
            Base64.Encoder base64 = Base64.getEncoder();
            String token = base64.encodeToString("{\"alg\":\"none\"}".getBytes(StandardCharsets.UTF_8)) + "."
                    + base64.encodeToString(claims.getBytes(StandardCharsets.UTF_8)) + "." + newToken();
            yaleTokens.add(token);
            JsonObject userAuthToken = typed("YaleUserAuthToken");
            userAuthToken.addProperty("accessToken", token);
            userAuthToken.addProperty("expiresIn", expiresIn);
            JsonObject payload = typed("RequestYaleUserAuthTokenPayload");
            payload.add("userAuthToken", userAuthToken);
            payload.add("clientMutationId", arguments.get("input").getAsJsonObject().get("clientMutationId"));
            return payload;
        }
        if (operationType.equals("mutation") && name.matches("requestSmartLockOffline(Updates|AuditLogs)")) {
            // Keeps the request for a smart lock of the resident's to take the credential's changes, or the lock's audit
            // logs, offline.
            JsonObject input = arguments.get("input").getAsJsonObject();
            JsonElement lock = find(input.get("deviceId").getAsString());
            if (!contains(smartLocks, lock)) throw new IllegalArgumentException("No smart lock " + input.get("deviceId"));
            boolean logs = name.endsWith("AuditLogs");
            JsonObject update = node(logs ? "OfflineAuditLog" : "OfflineUpdate", "offline-update-" + ++lastOfflineUpdateId);
            update.add("deviceId", input.get("deviceId"));
            update.add("identifier", input.get("identifier"));
            (logs ? offlineAuditLogs : offlineUpdates).add(update);
            JsonArray list = new JsonArray();
            list.add(update);
            JsonObject payload = typed(logs ? "RequestSmartLockOfflineAuditLogsPayload" : "RequestSmartLockOfflineUpdatesPayload");
            if (logs) payload.add("clientMutationId", JsonNull.INSTANCE); else payload.add("offlineUpdates", list);
            return payload;
        }
        if (operationType.equals("mutation") && name.equals("requestMobileCredential")) {
            // Makes the user's mobile credential of a brand whose lock they have (the tap-to-unlock SDK registers with its
            // identifier and confirms with its verification token), ready at once.
            JsonObject input = arguments.get("input").getAsJsonObject();
            String brand = input.get("brand").getAsString();
            if (!brand.equals("sollavia") || !user.get("hasSollaviaSmartLock").getAsBoolean()) throw new IllegalArgumentException("No " + brand + " smart lock");
            JsonObject credential = node("SollaviaMobileCredential", "mobile-credential-" + (mobileCredentials.size() + 1), "MobileCredential");
            credential.addProperty("credentialIdentifier", newToken());
            credential.addProperty("brand", brand);
            credential.addProperty("verificationToken", newToken());
            credential.addProperty("status", "ready");
            mobileCredentials.put(brand, credential);
            JsonObject payload = typed("RequestMobileCredentialPayload");
            payload.add("clientMutationId", input.get("clientMutationId"));
            return payload;
        }
        if (operationType.equals("User") && name.equals("mobileCredential")) {
            JsonObject credential = mobileCredentials.get(arguments.get("brand").getAsString());
            return credential == null ? JsonNull.INSTANCE : credential;
        }
        if (operationType.equals("Building") && name.equals("intercomBleDeviceKey")) {
            // The building's Bluetooth intercoms open for a phone that registered with the backend, with a key of its own.
            JsonElement asked = arguments.get("userDeviceId");
            if (device(asked, null) == null) return JsonNull.INSTANCE;
            byte[] key = new byte[16];
            random.nextBytes(key);
            return new JsonPrimitive(intercomKeys.computeIfAbsent(asked.getAsString(), id -> String.format("%032x", new java.math.BigInteger(1, key))));
        }
        if (operationType.equals("mutation") && name.equals("fetchLornenoAccessCodes")) {
            // A tenancy's access to the site's Lorneno locks, as the installer programs its fobs with it.
            JsonObject input = arguments.get("input").getAsJsonObject();
            JsonObject holder = tenancy(input.get("tenantId").getAsString());
            JsonObject accessCodes = typed("LornenoAccessCode");
            JsonArray access = new JsonArray();
            for (JsonElement lock : holder.getAsJsonObject("ralvaTia").getAsJsonArray("nodes")) {
                JsonObject details = lock.getAsJsonObject().getAsJsonObject("details");
                if (details == null || !details.get("__typename").getAsString().equals("LornenoSmartLockDetails")) continue;
                accessCodes.add("siteId", details.get("siteId"));
                JsonObject entry = typed("LornenoUserAccess");
                entry.addProperty("accessId", holder.get("id").getAsString() + "/" + details.get("deviceId").getAsString());
                entry.addProperty("accessLevel", "resident");
                entry.add("deviceId", details.get("deviceId"));
                access.add(entry);
            }
            accessCodes.addProperty("email", email);
            accessCodes.add("userAccess", access);
            accessCodes.addProperty("userType", 1);
            JsonObject payload = typed("FetchLornenoAccessCodesPayload");
            payload.add("accessCodes", accessCodes);
            payload.add("clientMutationId", input.get("clientMutationId"));
            return payload;
        }
        if (operationType.equals("mutation") && name.equals("reassignVendorRfidTag")) {
            // A fob given to a tenancy (its brand and printed identifier; one fob has one holder).
            JsonObject input = arguments.get("input").getAsJsonObject();
            JsonObject holder = tenancy(input.get("tenantId").getAsString());
            for (JsonElement each : tenants) {
                JsonArray held = each.getAsJsonObject().getAsJsonObject("vendorRfidTags").getAsJsonArray("nodes");
                for (int i = held.size() - 1; i >= 0; i--) {
                    if (held.get(i).getAsJsonObject().get("identifier").equals(input.get("identifier"))) held.remove(i);
                }
            }
            JsonObject fob = node("VendorRFIDTag", "fob-" + ++lastFobId);
            fob.add("brand", input.get("brand"));
            fob.add("identifier", input.get("identifier"));
            fob.add("blockedAt", JsonNull.INSTANCE);
            holder.getAsJsonObject("vendorRfidTags").getAsJsonArray("nodes").add(fob);
            JsonObject payload = typed("ReassignVendorRfidTagPayload");
            payload.add("clientMutationId", input.get("clientMutationId"));
            return payload;
        }
        if (operationType.equals("mutation") && name.equals("callElevator")) {
            // Calls the elevator of an access point of the resident's that has one, in a building that lets residents call it.
            JsonObject input = arguments.get("input").getAsJsonObject();
            JsonElement door = find(input.get("accessPointId").getAsString());
            if (!tenant.get("id").getAsString().equals(input.get("tenantId").getAsString()) || !contains(doors, door)
                    || !door.getAsJsonObject().getAsJsonArray("capabilities").contains(new JsonPrimitive("ELEVATOR_CALL"))
                    || !building.getAsJsonArray("capabilities").contains(new JsonPrimitive("CALL_ELEVATOR_ENABLED"))) {
                throw new IllegalArgumentException("No elevator at " + input.get("accessPointId") + " for tenant " + input.get("tenantId"));
            }
            JsonObject call = new JsonObject();
            call.add("accessPoint", door);
            call.addProperty("createdAt", OffsetDateTime.now(ZoneOffset.UTC).format(TIMESTAMP));
            elevatorCalls.add(call);
            JsonObject payload = typed("CallElevatorPayload");
            payload.add("clientMutationId", input.get("clientMutationId"));
            return payload;
        }
        if (operationType.equals("mutation") && name.equals("createVirtualFob")) {
            // A virtual fob of the tenancy for a phone of the resident's (one a phone), and the link that saves it to the wallet.
            JsonObject input = arguments.get("input").getAsJsonObject();
            JsonObject device = device(input.get("userDeviceId"), input.get("legacyUserDeviceId"));
            if (device == null || device.has("virtualFob") || !tenant.get("id").equals(input.get("tenantId"))) {
                throw new IllegalArgumentException("No virtual fob for device " + input.get("userDeviceId") + input.get("legacyUserDeviceId") + " of tenant " + input.get("tenantId"));
            }
            JsonObject fob = node("VirtualFob", "virtual-fob-" + ++lastFobId);
            fob.add("tenantId", input.get("tenantId"));
            fob.add("deviceProvisioningBlob", input.get("deviceProvisioningBlob"));
            fob.addProperty("digitizationReference", "https://wallet.entryhub.example/save/" + fob.get("id").getAsString() + "?" + newToken());
            device.add("virtualFob", fob);
            JsonObject payload = typed("CreateVirtualFobPayload");
            payload.add("clientMutationId", input.get("clientMutationId"));
            payload.add("digitizationReference", fob.get("digitizationReference"));
            return payload;
        }
        if (operationType.equals("mutation") && name.equals("deleteVirtualFob")) {
            // Removes the virtual fobs of the phones named; those without one fail.
            JsonObject input = arguments.get("input").getAsJsonObject();
            JsonArray failed = new JsonArray();
            for (JsonElement id : input.getAsJsonArray("userDeviceIds")) {
                JsonObject device = device(id, null);
                if (device == null || device.remove("virtualFob") == null) failed.add(id);
            }
            JsonObject payload = typed("DeleteVirtualFobPayload");
            payload.add("clientMutationId", input.get("clientMutationId"));
            payload.add("failed", failed);
            return payload;
        }
        if (operationType.equals("mutation") && name.equals("acknowledgePrivacyPolicy")) {
            // The user accepted this version of the terms of service and privacy policy.
            JsonObject input = arguments.get("input").getAsJsonObject();
            user.add("acknowledgedPrivacyPolicyVersion", input.get("version"));
            JsonObject payload = typed("AcknowledgePrivacyPolicyPayload");
            payload.add("clientMutationId", input.get("clientMutationId"));
            return payload;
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
        if (operationType.equals("mutation") && name.equals("updateMe")) {
            // The user's photo: an image that the app uploaded.
            JsonObject input = arguments.get("input").getAsJsonObject();
            String image = input.get("avatarId").getAsString();
            if (!images.containsKey(image)) throw new IllegalArgumentException("Couldn't find object with ID " + image);
            user.addProperty("avatarUrl", "https://media.entryhub.example/images/" + image);
            JsonObject payload = typed("UpdateMePayload");
            payload.add("clientMutationId", input.get("clientMutationId"));
            return payload;
        }
        if (operationType.equals("mutation") && name.equals("updateTenant")) {
            // The tenancy's away message (what visitors hear while the resident is away), name and phone number: those given.
            JsonObject input = arguments.get("input").getAsJsonObject();
            if (!input.get("tenantId").getAsString().equals(tenant.get("id").getAsString())) {
                throw new IllegalArgumentException("Couldn't find object with ID " + input.get("tenantId"));
            }
            JsonObject attributes = input.getAsJsonObject("tenantAttributes");
            for (String field : new String[] {"awayMessage", "firstName", "lastName", "phoneNumber"}) {
                if (attributes.has(field) && !attributes.get(field).isJsonNull()) tenant.add(field, attributes.get(field));
            }
            tenant.addProperty("name", tenant.get("firstName").getAsString() + " " + tenant.get("lastName").getAsString());
            JsonObject payload = typed("UpdateTenantPayload");
            payload.add("clientMutationId", input.get("clientMutationId"));
            return payload;
        }
        if (operationType.equals("mutation") && name.matches("createVehicle|updateVehicle|deleteVehicle")) {
            // The resident's vehicles: one added, changed or removed.
            JsonObject input = arguments.get("input").getAsJsonObject();
            JsonElement vehicle = name.equals("createVehicle") ? node("Vehicle", "vehicle-" + (lastVehicleId + 1)) : find(input.get("vehicleId").getAsString());
            if (!input.get("tenantId").getAsString().equals(tenant.get("id").getAsString())) {
                throw new IllegalArgumentException("Couldn't find object with ID " + input.get("tenantId"));
            }
            if (!name.equals("createVehicle") && !contains(vehicles, vehicle)) {
                throw new IllegalArgumentException("Couldn't find object with ID " + input.get("vehicleId"));
            }
            JsonObject payload = typed(name.substring(0, 1).toUpperCase(Locale.ROOT) + name.substring(1) + "Payload");
            payload.add("clientMutationId", input.get("clientMutationId"));
            if (name.equals("deleteVehicle")) {
                vehicles.remove(vehicle);
                return payload;
            }
            JsonObject given = input.getAsJsonObject("input");
            String error = vehicleError(given, vehicle.getAsJsonObject(), name.equals("createVehicle"));
            JsonArray errors = new JsonArray();
            payload.add("errors", errors);
            if (error != null) {
                JsonObject code = typed("VehicleError");
                code.addProperty("code", error);
                errors.add(code);
                return payload;
            }
            for (String field : new String[] {"licensePlateNumber", "make", "model", "type", "color"}) vehicle.getAsJsonObject().add(field, given.get(field));
            vehicle.getAsJsonObject().add("licensePlateIssuer", find(given.get("licensePlateIssuerId").getAsString()));
            if (name.equals("createVehicle")) {
                lastVehicleId++;
                vehicles.add(vehicle);
            }
            payload.add("vehicle", vehicle);
            return payload;
        }
        return null;
    }

    /** The building's tenancy that has this id. */
    private JsonObject tenancy(String id) {
        JsonElement holder = find(id);
        if (!contains(tenants, holder)) throw new IllegalArgumentException("No tenant " + id);
        return holder.getAsJsonObject();
    }

    /**
     * Why the resident's vehicle can't have the plate given (the API's error codes), or null: a
     * plate of letters and digits, ten at most, from a known issuer, not another vehicle's of that
     * issuer, and no more vehicles than the tenancy's limit.
     */
    private String vehicleError(JsonObject given, JsonObject vehicle, boolean added) {
        String plate = given.get("licensePlateNumber").isJsonNull() ? "" : given.get("licensePlateNumber").getAsString();
        if (plate.isBlank()) return "blank";
        if (!plate.matches("[A-Z0-9]+") || !contains(licensePlateIssuers, find(given.get("licensePlateIssuerId").getAsString()))) return "invalid";
        if (plate.length() > 10) return "too_long";
        for (JsonElement other : vehicles) {
            if (other != vehicle && other.getAsJsonObject().get("licensePlateNumber").getAsString().equals(plate)
                    && other.getAsJsonObject().getAsJsonObject("licensePlateIssuer").get("id").equals(given.get("licensePlateIssuerId"))) return "taken";
        }
        return added && vehicles.size() >= tenant.get("vehicleAccessToolLimit").getAsInt() ? "too_many_vehicles" : null;
    }

    /** The object of the home that has this id, or null. */
    private JsonElement find(String id) {
        for (JsonObject object : new JsonObject[] {user, unit, building, tenant}) {
            if (object.get("id").getAsString().equals(id)) return object;
        }
        for (JsonArray list : new JsonArray[] {doors, remoteLocks, smartLocks, doorReleases, calls, messages, visitorLogs, amenitySpaces, vehicles, licensePlateIssuers, tenants, offlineUpdates}) {
            for (JsonElement object : list) if (object.getAsJsonObject().get("id").getAsString().equals(id)) return object;
        }
        return JsonNull.INSTANCE;
    }

    /** A list as the API pages it: all of it on one page. */
    private static JsonObject connection(String typename, JsonArray nodes) {
        JsonObject pageInfo = typed("PageInfo");
        pageInfo.addProperty("hasNextPage", false);
        pageInfo.add("endCursor", null);
        pageInfo.addProperty("hasPreviousPage", false);
        pageInfo.add("startCursor", null);
        JsonObject connection = typed(typename);
        connection.add("pageInfo", pageInfo);
        connection.add("nodes", nodes);
        return connection;
    }

    /** The registered phone of this GraphQL id, or else of this legacy id; null if none. */
    private JsonObject device(JsonElement graphQLId, JsonElement legacyId) {
        for (JsonElement each : devices) {
            JsonObject kept = each.getAsJsonObject();
            if (kept.getAsJsonObject("attributes").get("graphql_id").equals(graphQLId) || kept.get("id").equals(legacyId)) return kept;
        }
        return null;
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
