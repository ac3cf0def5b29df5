package com.tallevo;

public final class R {

    private R() {
    }
}
