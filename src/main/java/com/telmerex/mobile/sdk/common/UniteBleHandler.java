package com.telmerex.mobile.sdk.common;

/**
 * The system parameters of a neon file's configuration, by their JSON "systemParamName"
 * (ConfigParam); the tags that NeonMapper reads from a file's meta data.
 */
public enum UniteBleHandler {
    rfInterfaceBleEnabled,
    rfInterfaceHceEnabled,
    vcp,
    icon,
    description,
    displayName
}
