package com.telmerex.mobile.sdk.services.nfc.hce;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.os.RemoteException;

import app.hce.ApduHandlerCallback;
import app.hce.HceExchangeService;
import app.hce.HceLibCallback;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Stand-in for the Telmerex mobile SDK's HCE exchange service. It
 * joins the card-emulation service (NfcHceHandler), which hears the reader, with the SDK's HCE
 * library (NfcConnectivity): the card-emulation service reports a reader's selection, messages and
 * deactivation here, and they reach the library's handler; the library's replies reach the
 * card-emulation service's APDU listeners.
 */
public class NfcHceExchange extends Service {
    private final List<ApduHandlerCallback> apduListeners = new CopyOnWriteArrayList<>();
    private volatile HceLibCallback handler;
    private volatile HceLibCallback secondaryHandler;

    private final HceExchangeService.Stub binder = new HceExchangeService.Stub() {
        @Override
        public void registerListener(ApduHandlerCallback apduHandlerCallback) {
            if (apduHandlerCallback != null && !apduListeners.contains(apduHandlerCallback)) {
                apduListeners.add(apduHandlerCallback);
            }
        }

        @Override
        public void unregisterListener(ApduHandlerCallback apduHandlerCallback) {
            apduListeners.remove(apduHandlerCallback);
        }

        @Override
        public void attachSecondaryHandler(HceLibCallback hceLibCallback) {
            secondaryHandler = hceLibCallback;
        }

        @Override
        public void attachHandler(HceLibCallback hceLibCallback) {
            handler = hceLibCallback;
        }

        /** The reader left; mode is the deactivation reason. */
        @Override
        public void setMode(int mode) throws RemoteException {
            for (HceLibCallback target : handlers()) {
                target.onErrorCode(mode);
            }
        }

        /** A reply of the library for the reader. */
        @Override
        public void transmitFrame(byte[] frame) throws RemoteException {
            for (ApduHandlerCallback listener : apduListeners) {
                listener.onApdu(frame);
            }
        }

        /** A reader selected the AID of serial and mode. */
        @Override
        public void sendPacket(long tag, byte channelId, byte[] payload) throws RemoteException {
            for (HceLibCallback target : handlers()) {
                target.onDataEvent(tag, channelId, payload);
            }
        }

        /** A message of the reader for the AID of serial and mode; false when no handler is attached. */
        @Override
        public boolean verifyResponse(long tag, byte channelId, String address, byte[] payload) throws RemoteException {
            HceLibCallback target = handler;
            if (target == null) {
                return false;
            }
            target.onAidMessage(tag, channelId, address, payload);
            return true;
        }
    };

    private HceLibCallback[] handlers() {
        HceLibCallback first = handler;
        HceLibCallback second = secondaryHandler;
        if (first == null) {
            return second == null ? new HceLibCallback[0] : new HceLibCallback[]{second};
        }
        return second == null ? new HceLibCallback[]{first} : new HceLibCallback[]{first, second};
    }

    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }
}
