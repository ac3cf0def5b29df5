package com.telmerex.mobile.sdk.F;

/**
 * Stand-in for the Telmerex mobile SDK's key usage (an internal type of its core):
 * whose keys a protection handler guards; app.data.DatabaseManager names the reader
 * plugin's.
 */
public enum e_2 {
    READER_PLUGIN
}
