package com.telmerex.mobile.sdk.X;

import app.nfc.InterfaceManager;
import app.nfc.InterfaceSession;
import app.sdk.session.SessionListener;

import java.util.UUID;

/**
 * Stand-in for the Telmerex mobile SDK's LC message handler (an internal class of its core;
 * the LC engine that reads a reader's messages is not in this repository): what
 * app.ble3.InterfaceController hands each reader's message to. A reader may talk to an interface
 * while it owns the interface's session (b: the first asking reader claims it); a message goes to
 * the session listener as data received from that reader (f); an exchange also answers with the
 * data that the SDK queued for the reader on that session (c). Its key types and session states
 * are what app.nfc's sessions carry.
 */
public class d {
    /** The access that a session asks for on its files: read only, or read and write. */
    public enum a_2 {
        eLC_KeyType_RO,
        eLC_KeyType_RW
    }

    public enum b_2 {
        eLC_State_closed,
        eLC_State_pending,
        eLC_State_ready
    }

    private final InterfaceManager manager;
    private final SessionListener listener;

    public d(InterfaceManager manager, SessionListener listener) {
        this.manager = manager;
        this.listener = listener;
    }

    /**
     * The engine as app.session.ReaderSession builds it, over the reader hub and the file store; this
     * stand-in routes messages through the interface manager alone.
     */
    public d(app.ble3.InterfaceController hub, file.storage.FileManager store, SessionListener listener, InterfaceManager manager) {
        this(manager, listener);
    }

    /** The engine's start, before the hub takes it: the stand-in has no state of its own to set up. */
    public void a() {
    }

    public boolean b(long serviceId, com.telmerex.mobile.sdk.E.a_2 mode, com.telmerex.mobile.sdk.E.d iface, UUID senderId) {
        return manager.claim(manager.getInterface(iface), senderId);
    }

    public void f(long serviceId, com.telmerex.mobile.sdk.E.a_2 mode, com.telmerex.mobile.sdk.E.d iface, UUID senderId, byte[] message) {
        if (b(serviceId, mode, iface, senderId) && listener != null) {
            listener.onDataReceived(message, null, iface, senderId);
        }
    }

    public byte[] c(long serviceId, com.telmerex.mobile.sdk.E.a_2 mode, com.telmerex.mobile.sdk.E.d iface, UUID senderId, byte[] message) {
        f(serviceId, mode, iface, senderId, message);
        InterfaceSession session = manager.getInterface(iface);
        return session == null || !session.isOwned() || !session.getOwner().equals(senderId) ? new byte[0] : session.takeData();
    }
}
