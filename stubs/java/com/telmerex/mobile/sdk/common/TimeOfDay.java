package com.telmerex.mobile.sdk.common;

/**
 * Stand-in for the Telmerex mobile SDK's lc message source (an internal enum of its core),
 * as evvirex.LcMessageConverter reads it by constant name: b() is the name that the
 * message's JSON carries (the names that app.telmerex.model.Message2 reads back).
 */
public enum TimeOfDay {
    MOB("lcmob"),
    LCPROJ("lcproj"),
    UNKNOWN("unknown");

    private final String wireName;

    TimeOfDay(String wireName) {
        this.wireName = wireName;
    }

    public String b() {
        return wireName;
    }
}
