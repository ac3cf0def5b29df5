package com.telmerex.mobile.sdk.provider;

/**
 * Stand-in for the Telmerex mobile SDK's database protection setting (an internal type of its core):
 * how app.data.DatabaseManager protects the plugin database's keys, as
 * file.storage.FileManager hands it on.
 */
public enum ActivityDeliveryPassBinding {
    NONE,
    NO_PROTECTION,
    SW_PROTECTION,
    OS_PROTECTION,
    HW_PROTECTION
}
