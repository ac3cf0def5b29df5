// Stand-in for Firebase Performance's URL connection wrapper (firebase-perf is not served):
// performance monitoring is not rebuilt, so the connection is handed back as it is.
package com.google.firebase.perf.network;

public final class FirebasePerfUrlConnection {
    private FirebasePerfUrlConnection() {
    }

    public static Object instrument(Object connection) {
        return connection;
    }
}
