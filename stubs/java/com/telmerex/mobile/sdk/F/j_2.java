package com.telmerex.mobile.sdk.F;

import android.bluetooth.BluetoothDevice;

import java.util.UUID;

/**
 * Stand-in for the Telmerex mobile SDK's reader advertisement (an internal class of its core, not in
 * the first commit): what a scan saw of a reader, as sdk.impl.ReaderMapper turns it into a report.
 */
public class j_2 {
    /** The reader's advertised mode. */
    public enum a_2 {
        CONNECTABLE,
        SLEEP,
        UNKNOWN
    }

    private final BluetoothDevice device;
    private final byte[] data;
    private final a_2 mode;
    private final int rssi;
    private final UUID id;
    private final long timestamp;
    private final int txPower;
    private final boolean active;

    public j_2(BluetoothDevice device, byte[] data, a_2 mode, int rssi, UUID id, long timestamp,
            int txPower, boolean active) {
        this.device = device;
        this.data = data;
        this.mode = mode;
        this.rssi = rssi;
        this.id = id;
        this.timestamp = timestamp;
        this.txPower = txPower;
        this.active = active;
    }

    public BluetoothDevice a() { return device; }
    public byte[] b() { return data; }
    public a_2 c() { return mode; }
    public int d() { return rssi; }
    public UUID e() { return id; }
    public long f() { return timestamp; }
    public int g() { return txPower; }
    public boolean h() { return active; }
}
