// Stand-in for Firebase Remote Config (firebase-config is not served). There is no remote
// configuration server here: the values that the project publishes there are the ones below (the
// support screen's frequently asked questions), over the in-app defaults given with
// setDefaultsAsync, and a fetch completes at once without changing them. Missing keys give the
// static values ("", 0, false).
package com.google.firebase.remoteconfig;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.util.HashMap;
import java.util.Map;

public class FirebaseRemoteConfig {
    public static final int VALUE_SOURCE_STATIC = 0;
    public static final int VALUE_SOURCE_DEFAULT = 1;
    public static final int VALUE_SOURCE_REMOTE = 2;

    private static FirebaseRemoteConfig instance;
    private static final Map<String, String> REMOTE = Map.of("faq_questions", "["
            + "{\"id\":\"open-doors\",\"analytics\":\"open_doors\",\"title\":{\"en\":\"How do I open my building's doors?\"},"
            + "\"body\":{\"en\":\"Slide a door's card on the home tab to its end, or hold the phone to the reader.\"}},"
            + "{\"id\":\"visitor-keys\",\"analytics\":\"visitor_keys\",\"title\":{\"en\":\"How do I let a visitor in?\"},"
            + "\"body\":{\"en\":\"Give them a visitor key from the keys tab, or answer their call from the intercom.\"}}]");
    private final Map<String, String> defaults = new HashMap<>();
    private FirebaseRemoteConfigSettings settings = new FirebaseRemoteConfigSettings.Builder().build();

    public static synchronized FirebaseRemoteConfig getInstance() {
        if (instance == null) {
            instance = new FirebaseRemoteConfig();
        }
        return instance;
    }

    public synchronized Task<Void> setDefaultsAsync(Map<String, Object> values) {
        for (Map.Entry<String, Object> entry : values.entrySet()) {
            defaults.put(entry.getKey(), String.valueOf(entry.getValue()));
        }
        return Tasks.forResult(null);
    }

    public Task<Void> setConfigSettingsAsync(FirebaseRemoteConfigSettings settings) {
        this.settings = settings;
        return Tasks.forResult(null);
    }

    public Task<Void> fetch() {
        return Tasks.forResult(null);
    }

    public Task<Void> fetch(long minimumFetchIntervalInSeconds) {
        return Tasks.forResult(null);
    }

    public Task<Boolean> activate() {
        return Tasks.forResult(false);
    }

    public boolean activateFetched() {
        return false;
    }

    public Task<Boolean> fetchAndActivate() {
        return Tasks.forResult(false);
    }

    public synchronized FirebaseRemoteConfigValue getValue(String key) {
        // The published values win from the start, before any fetch or activate; in Firebase,
        // fetched values apply only once activated.
        final String value = REMOTE.containsKey(key) ? REMOTE.get(key) : defaults.get(key);
        final int source = REMOTE.containsKey(key) ? VALUE_SOURCE_REMOTE : value == null ? VALUE_SOURCE_STATIC : VALUE_SOURCE_DEFAULT;
        return new FirebaseRemoteConfigValue() {
            @Override
            public String asString() {
                return value == null ? "" : value;
            }

            @Override
            public long asLong() {
                return value == null ? 0L : Long.parseLong(value.trim());
            }

            @Override
            public boolean asBoolean() {
                // Boolean.parseBoolean reads only "true" (any case), so "1", "yes" or "on" give
                // false, and so does an unreadable value; Firebase takes those words as true and
                // throws IllegalArgumentException for a value it can't read.
                return value != null && Boolean.parseBoolean(value.trim());
            }

            @Override
            public int getSource() {
                return source;
            }
        };
    }

    public String getString(String key) {
        return getValue(key).asString();
    }

    public long getLong(String key) {
        return getValue(key).asLong();
    }

    public boolean getBoolean(String key) {
        return getValue(key).asBoolean();
    }
}
