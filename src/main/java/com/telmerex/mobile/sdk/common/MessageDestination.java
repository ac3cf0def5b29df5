package com.telmerex.mobile.sdk.common;

/**
 * The receiver of an incoming lc message as its JSON "destination" names it (Message2.fromJson).
 */
public enum MessageDestination {
    lcmob,
    lcproj
}
