package com.tallevo.ble2.callbacks;

/** The value of a characteristic read, as text. */
public interface ReadCallback {
    void onData(String value);
}
