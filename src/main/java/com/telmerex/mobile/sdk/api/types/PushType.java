package com.telmerex.mobile.sdk.api.types;

/**
 * The push services whose tokens the SDK passes to its backend.
 */
public enum PushType {
    UNKNOWN,
    FCM
}
