/*
 * Callbacks through which DeviceConnector reports a session connecting, disconnecting, or failing
 * with an error and message.
 */
package ble3;

import com.telmerex.mobile.sdk.plugin.PluginConnectionError;

import session.BleSession;

public interface ConnectionListener {
    void onFailed(BleSession session, PluginConnectionError error, String message);
    void onConnected(BleSession session);
    void onDisconnected(BleSession session);
}
