package com.telmerex.mobile.sdk.E;

/**
 * Stand-in for the Telmerex mobile SDK's session message (an internal class of its core, not in the first
 * commit): a type that the reader session interfaces (app.sdk.session) hand on; nothing here
 * reads it.
 */
public class a_2 {
}
