package com.assaabloy.smartdevicekit.preset.mf;

public final class R {
    private R() {
    }
}
