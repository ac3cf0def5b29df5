package com.assaabloy.partner_sdk;

public final class R {
    private R() {
    }
}
