/*
 * Keeps each activation as an interface:service:mode string in one set, so activating the same
 * triple twice returns false. Deactivation reports the interface disabled only after its last
 * entry goes. initialize must run first, because isReady and the callbacks use what it stores.
 */
package ble;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothManager;
import android.content.Context;

import callbacks.BleCallbackHandler;

import com.telmerex.mobile.sdk.plugin.AddressingMode2;
import com.telmerex.mobile.sdk.plugin.LibState;
import com.telmerex.mobile.sdk.plugin.PluginConnectionError;
import com.telmerex.mobile.sdk.plugin.PluginException;
import com.telmerex.mobile.sdk.plugin.PluginInterface;

import java.util.HashSet;
import java.util.Set;
import java.util.UUID;

/**
 * Stand-in for the Telmerex mobile SDK's BLE library (outside code; its
 * radio work needs a reader): it keeps the services activated on each BLE interface, is ready
 * while the phone's Bluetooth adapter is on, and reports each interface's state to its callback
 * (app.ble3.InterfaceController). No reader connects here, so no device is reachable.
 */
public class BleInterface {
    private Context context;
    private BleCallbackHandler callback;
    private final Set<String> services = new HashSet<>();

    public void initialize(Context context, BleCallbackHandler callback, byte[] backupData) {
        this.context = context;
        this.callback = callback;
        callback.onInterfaceStateChanged(PluginInterface.BLE_Peripheral, LibState.LibStateInitDone);
        callback.onInterfaceStateChanged(PluginInterface.BLE_Central, LibState.LibStateInitDone);
    }

    public boolean isReady() {
        BluetoothManager manager = (BluetoothManager) context.getSystemService(Context.BLUETOOTH_SERVICE);
        BluetoothAdapter adapter = manager == null ? null : manager.getAdapter();
        return adapter != null && adapter.isEnabled();
    }

    public synchronized boolean activate(long serviceId, PluginInterface iface, AddressingMode2 mode) throws PluginException {
        if (!isReady()) {
            throw new PluginException(PluginConnectionError.GeneralError, "Bluetooth is off");
        }
        boolean added = services.add(iface + ":" + serviceId + ":" + mode);
        callback.onInterfaceStateChanged(iface, LibState.LibStateEnabled);
        return added;
    }

    public synchronized boolean deactivate(long serviceId, PluginInterface iface, AddressingMode2 mode) throws PluginException {
        boolean removed = services.remove(iface + ":" + serviceId + ":" + mode);
        if (removed && !isActive(iface)) {
            callback.onInterfaceStateChanged(iface, LibState.LibStateDisabled);
        }
        return removed;
    }

    public synchronized boolean isActive(PluginInterface iface) {
        for (String service : services) {
            if (service.startsWith(iface + ":")) {
                return true;
            }
        }
        return false;
    }

    public boolean isDeviceReachable(UUID deviceId) throws PluginException {
        return false;
    }

    public synchronized void shutdown() {
        services.clear();
    }
}
