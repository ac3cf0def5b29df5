// Stand-in for Firebase Remote Config's value (firebase-config is not served).
package com.google.firebase.remoteconfig;

public interface FirebaseRemoteConfigValue {
    String asString();

    long asLong();

    boolean asBoolean();

    int getSource();
}
