package session;

import android.bluetooth.BluetoothDevice;

import com.telmerex.mobile.sdk.plugin.PluginInterface;

import java.util.UUID;

/**
 * Stand-in for the Telmerex mobile SDK's BLE session (an internal class of its core):
 * one reader device's session, as ble3.DeviceConnector keeps them. It has its own id,
 * keeps the connector's key and the plugin interface, and is the same session as another of the same
 * device.
 */
public class BleSession {
    private final BluetoothDevice device;
    private final byte[] key;
    private final PluginInterface type;
    private final UUID uuid = UUID.randomUUID();
    private boolean confirmed;

    public BleSession(BluetoothDevice device, byte[] key, PluginInterface type) {
        this.device = device;
        this.key = key;
        this.type = type;
    }

    public BluetoothDevice getDevice() {
        return device;
    }

    public UUID getUuid() {
        return uuid;
    }

    /** Marks the session as taken up by its reader. */
    public void confirm() {
        confirmed = true;
    }

    @Override
    public boolean equals(Object other) {
        return other instanceof BleSession
                && ((BleSession) other).device.getAddress().equals(device.getAddress());
    }

    @Override
    public int hashCode() {
        return device.getAddress().hashCode();
    }
}
