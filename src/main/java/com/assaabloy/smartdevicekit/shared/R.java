package com.assaabloy.smartdevicekit.shared;

public final class R {
    private R() {
    }
}
