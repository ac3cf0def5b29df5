package com.telmerex.mobile.sdk.E;

/**
 * Stand-in for the Telmerex mobile SDK's data chunk of a session (an internal class of its core):
 * a type that the reader session interfaces (app.sdk.session) hand on; nothing here
 * reads it.
 */
public class f_2 {
}
