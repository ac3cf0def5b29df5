package com.tallevo.ble2.callbacks;

/** The MTU that the device agreed to. */
public interface MtuCallback {
    void onMtu(int mtu);
}
