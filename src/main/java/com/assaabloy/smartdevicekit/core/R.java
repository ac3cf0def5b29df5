package com.assaabloy.smartdevicekit.core;

public final class R {
    private R() {
    }
}
