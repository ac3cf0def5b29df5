package com.tallevo.ble2.callbacks;

/** Called once a characteristic write has been sent. */
public interface WriteCallback {
    void onSent();
}
