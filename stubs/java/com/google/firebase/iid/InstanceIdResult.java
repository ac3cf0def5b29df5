// Stand-in for Firebase Instance ID's result (firebase-iid is not served).
package com.google.firebase.iid;

public interface InstanceIdResult {
    String getId();

    String getToken();
}
