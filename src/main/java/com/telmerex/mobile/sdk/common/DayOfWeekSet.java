package com.telmerex.mobile.sdk.common;

/**
 * The sender of an incoming lc message as its JSON "source" names it (Message2.fromJson):
 * the mobile app or the project.
 */
public enum DayOfWeekSet {
    lcmob,
    lcproj
}
