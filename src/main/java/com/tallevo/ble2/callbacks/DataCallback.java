package com.tallevo.ble2.callbacks;

import androidx.annotation.Nullable;

import com.tallevo.ble2.ServiceUUID;

/** Data that the device notifies or indicates, by the kind of characteristic it came on. */
public interface DataCallback {
    void onReadDate(@Nullable ServiceUUID.ServicePair servicePair, @Nullable byte[] value);

    void onSecurityReadDate(@Nullable ServiceUUID.ServicePair servicePair, @Nullable byte[] value);

    void onOtaComm(@Nullable ServiceUUID.ServicePair servicePair, @Nullable byte[] value);

    void onOtaData(@Nullable ServiceUUID.ServicePair servicePair, @Nullable byte[] value);
}
