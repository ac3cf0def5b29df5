package com.sollavia.sdk;

public final class BuildConfig {
    /**
     * The SDK's version; this build's module name ends in legic_3_3_0_0.
     */
    public static final String VERSION_NAME = "3.3.0.0";
}
