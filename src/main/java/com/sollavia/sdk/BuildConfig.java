package com.sollavia.sdk;

public final class BuildConfig {
}
