package com.tallevo.ble2.callbacks;

/** Reports how a connection attempt ends, and a later disconnect. */
public interface ConnectCallback {
    void connected();

    void disconnected();

    void fail();
}
