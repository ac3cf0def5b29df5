package com.assaabloy.smartdevicekit;

public final class R {
    private R() {
    }
}
