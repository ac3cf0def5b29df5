package com.telmerex.mobile.sdk.F;

import android.bluetooth.BluetoothDevice;

import java.util.UUID;

/**
 * Stand-in for the Telmerex mobile SDK's reader advertisement (an internal class of its core):
 * what a scan saw of a reader, as app.ble3.CallbackDispatcher builds it and
 * sdk.impl.ReaderMapper turns it into a report; a connectable reader is an active one (h()).
 */
public class j_2 {
    /** The reader's advertised mode. */
    public enum a_2 {
        CONNECTABLE,
        SLEEP
    }

    private final a_2 mode;
    private final byte[] data;
    private final int rssi;
    private final int txPower;
    private final long timestamp;
    private final UUID id;
    private final BluetoothDevice device;

    public j_2(a_2 mode, byte[] data, int rssi, int txPower, long timestamp, UUID id,
            BluetoothDevice device) {
        this.mode = mode;
        this.data = data;
        this.rssi = rssi;
        this.txPower = txPower;
        this.timestamp = timestamp;
        this.id = id;
        this.device = device;
    }

    public BluetoothDevice a() { return device; }
    public byte[] b() { return data; }
    public a_2 c() { return mode; }
    public int d() { return rssi; }
    public UUID e() { return id; }
    public long f() { return timestamp; }
    public int g() { return txPower; }
    public boolean h() { return mode == a_2.CONNECTABLE; }
}
