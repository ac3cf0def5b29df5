package com.telmerex.mobile.sdk.push;

/**
 * Stand-in for the Telmerex mobile SDK's meta tag (an internal class of its core, not in the first
 * commit): the system tag of a neon file's meta entry (b(): "displayName", "icon", "vcp"...), as
 * sdk.impl.NeonMapper reads it.
 */
public class j_2 {
    private final String tag;

    public j_2(String tag) {
        this.tag = tag;
    }

    public String b() {
        return tag;
    }
}
