package com.telmerex.mobile.sdk.common;

/**
 * The sender of an incoming lc message as its JSON "source" names it (Message2.fromJson):
 * the mobile app or the project. evvirex.LcMessageConverter reads it by constant name as a
 * message's destination (LCPROJ, UNKNOWN); b() is the name the JSON carries.
 */
public enum DayOfWeekSet {
    lcmob,
    lcproj,
    LCPROJ,
    UNKNOWN;

    public String b() {
        return name().toLowerCase(java.util.Locale.ROOT);
    }
}
