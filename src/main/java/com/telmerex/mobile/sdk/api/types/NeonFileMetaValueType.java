package com.telmerex.mobile.sdk.api.types;

/**
 * The kind of value a neon file's meta entry holds.
 */
public enum NeonFileMetaValueType {
    unknownValue,
    stringValue,
    longValue,
    base64Value
}
