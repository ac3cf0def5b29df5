/*
 * Tracks BLE sessions per device address and reports their connection changes to a
 * ConnectionListener. The constructor registers the connector as the BleConnection's callback, so
 * the connection's connect and disconnect events store or drop sessions in an address map guarded
 * by lock. Alongside the map the connector holds one active session, watched by a timeout on the
 * main looper, and one pending session that suspendActive moves the active one into. Timeout,
 * abortAll and checkActiveLost close these sessions and report failures, and closing a session
 * routes back through disconnect to clean up the map.
 */
package ble3;

import android.bluetooth.BluetoothDevice;
import android.os.Handler;
import android.os.Looper;

import com.telmerex.mobile.sdk.plugin.PluginInterface;
import com.telmerex.mobile.sdk.plugin.PluginConnectionError;

import bluetooth.BleConnection;
import bluetooth.BleConnectionCallback;
import session.BleSession;

import java.util.HashMap;
import java.util.UUID;

public class DeviceConnector implements BleConnectionCallback {
    private final BleConnection connection;
    private final ConnectionListener listener;
    /**
     * Maps a device address string to its BleSession; every read and write of it happens inside
     * synchronized (lock).
     */
    private final HashMap sessions;
    /**
     * Every session built here gets this key.
     */
    private final byte[] key;
    /**
     * Guards only the sessions map; activeSession and pendingSession are read and written without
     * it.
     */
    private final Object lock = new Object();
    final Handler handler = new Handler(Looper.getMainLooper());
    /**
     * Posted work for the main-looper handler; cancelTimeout removes it, and when it runs it
     * aborts the active session with Timeout.
     */
    final Runnable timeoutTask = new Runnable() {
        @Override
        public void run() {
            DeviceConnector.runTimeout(DeviceConnector.this);
        }
    };

    /**
     * Only used to build the Timeout message, e.g. 5000 gives "timeout of 5000 milliseconds
     * reached".
     */
    private int timeoutMillis;
    private BleSession activeSession;
    private BleSession pendingSession;

    public DeviceConnector(BleConnection connection, byte[] key, ConnectionListener listener) {
        this.connection = connection;
        this.listener = listener;
        this.sessions = new HashMap(10);
        // Cloned so later changes to the caller's array don't reach sessions; a null key throws
        // NullPointerException here.
        this.key = (byte[]) key.clone();
        connection.setCallback(this);
        this.timeoutMillis = 0;
        this.activeSession = null;
        this.pendingSession = null;
    }

    static void runTimeout(DeviceConnector connector) {
        connector.onTimeout();
    }

    /**
     * Scans every stored session in HashMap order and returns the first with an equal UUID; a null
     * uuid returns null without taking the lock.
     */
    private BleSession findSessionByUuid(UUID uuid) {
        if (uuid == null) {
            return null;
        }
        synchronized (this.lock) {
            for (Object value : this.sessions.values()) {
                BleSession session = (BleSession) value;
                if (session.getUuid().equals(uuid)) {
                    return session;
                }
            }
            return null;
        }
    }

    private void cancelTimeout() {
        this.handler.removeCallbacks(this.timeoutTask);
    }

    /**
     * The field is cleared before disconnectSession because a successful close re-enters
     * disconnect(), which would otherwise find the session still active. Only Timeout and
     * AbortedByApp get their own text; any other error, such as GeneralError from checkActiveLost,
     * is reported as "Unknown error".
     */
    private void abortActive(PluginConnectionError error) {
        if (this.activeSession == null) {
            return;
        }
        cancelTimeout();
        BleSession previous = this.activeSession;
        this.activeSession = null;
        disconnectSession(previous);

        String msg;
        if (error == PluginConnectionError.Timeout) {
            msg = "timeout of " + this.timeoutMillis + " milliseconds reached";
        } else if (error == PluginConnectionError.AbortedByApp) {
            msg = "aborted by app";
        } else {
            msg = "Unknown error";
        }

        this.listener.onFailed(previous, error, msg);
    }

    /**
     * Returns false for a null device; otherwise it always builds a new session and puts it under
     * the address, replacing any session already stored for that device.
     */
    private boolean storeSession(BluetoothDevice device, PluginInterface type) {
        if (device == null) {
            return false;
        }

        synchronized (this.lock) {
            BleSession session = newSession(device, type);
            this.sessions.put(device.getAddress(), session);
            return true;
        }
    }

    /**
     * Only when the connection reports the close succeeded does it run disconnect() for the
     * device, which clears matching state, removes the map entry and notifies the listener.
     * Returns the close result, or false for null.
     */
    private boolean disconnectSession(BleSession session) {
        if (session == null) {
            return false;
        }

        boolean closed = this.connection.close(session);
        if (closed) {
            disconnect(session.getDevice());
        }
        return closed;
    }

    private void onTimeout() {
        abortActive(PluginConnectionError.Timeout);
    }

    /**
     * Probe used by checkActiveLost; it always carries the BLE_Central type.
     */
    private BleSession createDefaultSession(BluetoothDevice device) {
        PluginInterface type = PluginInterface.BLE_Central;
        return new BleSession(device, this.key, type);
    }

    private BleSession newSession(BluetoothDevice device, PluginInterface type) {
        return new BleSession(device, this.key, type);
    }

    private BleSession findSession(BluetoothDevice device) {
        if (device == null) {
            return null;
        }

        synchronized (this.lock) {
            return (BleSession) this.sessions.get(device.getAddress());
        }
    }

    /**
     * Returns true for any non-null device, whether or not an entry existed.
     */
    private boolean removeSession(BluetoothDevice device) {
        if (device == null) {
            return false;
        }

        synchronized (this.lock) {
            this.sessions.remove(device.getAddress());
            return true;
        }
    }


    /**
     * Does nothing for a null or unknown device. An active match only stops its timeout and is
     * forgotten without being closed; a pending match is cleared before being closed so a nested
     * call doesn't see it as pending again.
     */
    @Override
    public void disconnect(BluetoothDevice device) {
        BleSession session = getSession(device);
        if (session == null) {
            return;
        }

        if (this.activeSession != null && session.equals(this.activeSession)) {
            cancelTimeout();
            this.activeSession = null;
        }

        if (this.pendingSession != null && session.equals(this.pendingSession)) {
            BleSession toDisconnect = this.pendingSession;
            this.pendingSession = null;
            disconnectSession(toDisconnect);
        }

        if (removeSession(device)) {
            this.listener.onDisconnected(session);
        }
    }

    /**
     * Each connect stores a fresh BLE_Unknown session, replacing any earlier one for that address,
     * then reads it back from the map to report it; a null device reports nothing.
     */
    @Override
    public void connect(BluetoothDevice device) {
        if (!storeSession(device, PluginInterface.BLE_Unknown)) {
            return;
        }
        BleSession session = getSession(device);
        this.listener.onConnected(session);
    }

    /**
     * Builds a session with the shared key but does not store it in the map.
     */
    public BleSession createSession(BluetoothDevice device, PluginInterface type) {
        return newSession(device, type);
    }

    /**
     * Succeeds only when uuid names a stored session equal to the active one. E.g. active A with
     * UUID U: suspendActive(U) confirms A, stops the timeout, makes A pending and returns true; a
     * second call returns false because nothing is active any more.
     */
    public boolean suspendActive(UUID uuid) {
        if (this.activeSession == null) {
            return false;
        }

        BleSession target = findSessionByUuid(uuid);
        if (target == null) {
            return false;
        }

        if (!this.activeSession.equals(target)) {
            return false;
        }

        target.confirm();
        cancelTimeout();

        // the active session is kept as pending until it is closed or aborted
        this.pendingSession = this.activeSession;
        this.activeSession = null;

        return true;
    }

    /**
     * The active session is reported to the listener as AbortedByApp; the pending one is closed
     * without an onFailed call, and is cleared first for the same re-entry reason as in
     * abortActive.
     */
    public void abortAll() {
        if (this.activeSession != null) {
            abortActive(PluginConnectionError.AbortedByApp);
        }

        BleSession pending = this.pendingSession;
        if (pending != null) {
            this.pendingSession = null;
            disconnectSession(pending);
        }
    }

    public BleSession getSession(BluetoothDevice device) {
        return findSession(device);
    }


    public boolean isActiveDevice(BluetoothDevice device) {
        if (this.activeSession == null) {
            return false;
        }
        return this.activeSession.getDevice().equals(device);
    }

    /**
     * Compares a BLE_Central probe for the device with the active session; on a match the
     * connection is asked whether it is still connected, and if not the session is aborted with
     * GeneralError.
     */
    public void checkActiveLost(BluetoothDevice device) {
        if (this.activeSession == null) {
            return;
        }

        BleSession check = createDefaultSession(device);
        if (this.activeSession.equals(check)) {
            if (!this.connection.isConnected(check)) {
                abortActive(PluginConnectionError.GeneralError);
            }
        }
    }
}
