package callbacks;

import android.bluetooth.BluetoothDevice;

import com.telmerex.mobile.sdk.plugin.AddressingMode2;
import com.telmerex.mobile.sdk.plugin.LibState;
import com.telmerex.mobile.sdk.plugin.PluginConnectionError;
import com.telmerex.mobile.sdk.plugin.PluginInterface;

import java.util.UUID;

/**
 * Stand-in for the Telmerex mobile SDK's BLE library callback (outside code):
 * what the BLE library (ble.BleInterface) reports to app.ble3.InterfaceController, which
 * implements it: interface states, readers' messages and exchanges, fields entered and left,
 * connection failures, device events and scanned reader packets.
 */
public interface BleCallbackHandler {
    void onInterfaceStateChanged(PluginInterface iface, LibState state);

    void onDeviceEvent(UUID deviceId, PluginInterface iface);

    void onDeviceDisconnected(UUID deviceId, PluginInterface iface);

    void onConnectionFailed(PluginConnectionError error, String reason, UUID deviceId, PluginInterface iface);

    void onFieldEntered(PluginInterface iface, long serviceId, AddressingMode2 mode);

    void onFieldLeft(PluginInterface iface, long serviceId, AddressingMode2 mode);

    void onMessageReceived(PluginInterface iface, long serviceId, AddressingMode2 mode, byte[] message, UUID senderId);

    byte[] onExchange(PluginInterface iface, long serviceId, AddressingMode2 mode, byte[] message, UUID senderId);

    void onPacketReceived(PluginInterface iface, byte[] packet, boolean result, long timeStamp, int advertisingIntervalMinMs,
            int advertisingIntervalMaxMs, UUID senderId, BluetoothDevice senderDevice);
}
