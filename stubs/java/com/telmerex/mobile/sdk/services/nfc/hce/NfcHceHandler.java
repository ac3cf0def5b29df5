package com.telmerex.mobile.sdk.services.nfc.hce;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.nfc.cardemulation.HostApduService;
import android.os.Bundle;
import android.os.IBinder;
import android.os.RemoteException;

import app.hce.ApduHandlerCallback;
import app.hce.HceExchangeService;

import java.util.Locale;
import java.util.UUID;

/**
 * Stand-in for the Telmerex mobile SDK's card-emulation service. A
 * reader selects one of the AIDs that the SDK's HCE library registers (A0000003570007, then the
 * 4-byte serial, the addressing mode byte and four zero bytes); the service answers the selection
 * itself and hands every later message, with the session's id, to the exchange service, whose
 * library replies through onApdu. Messages for no session, or with no library attached, get 6F00.
 */
public class NfcHceHandler extends HostApduService {
    static final String AID_HEADER = "A0000003570007";
    private static final byte[] SELECT_OK = {(byte) 0x90, 0x00};
    private static final byte[] NO_SESSION = {(byte) 0x6F, 0x00};

    private HceExchangeService exchange;
    private long serial = -1;
    private byte mode;
    private String sessionId;

    private final ApduHandlerCallback.ApduHandlerCallbackStub apduListener = new ApduHandlerCallback.ApduHandlerCallbackStub() {
        @Override
        public void onStatus(String status) {
        }

        @Override
        public void onApdu(byte[] apdu) {
            sendResponseApdu(apdu);
        }
    };

    private final ServiceConnection connection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            exchange = HceExchangeService.Stub.asInterface(service);
            try {
                exchange.registerListener(apduListener);
            } catch (RemoteException e) {
                exchange = null;
            }
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            exchange = null;
        }
    };

    @Override
    public void onCreate() {
        super.onCreate();
        bindService(new Intent(this, NfcHceExchange.class), connection, Context.BIND_AUTO_CREATE);
    }

    @Override
    public void onDestroy() {
        if (exchange != null) {
            exchange.unregisterListener(apduListener);
        }
        unbindService(connection);
        super.onDestroy();
    }

    /**
     * The SELECT of a 16-byte AID with this SDK's header gives the session: serial and mode.
     */
    static boolean isSelect(byte[] apdu) {
        return apdu != null && apdu.length >= 5 && apdu[0] == 0x00 && apdu[1] == (byte) 0xA4 && apdu[2] == 0x04;
    }

    static String selectedAid(byte[] apdu) {
        int length = apdu[4] & 0xFF;
        if (apdu.length < 5 + length) {
            return "";
        }
        StringBuilder aid = new StringBuilder();
        for (int i = 5; i < 5 + length; i++) {
            aid.append(String.format(Locale.US, "%02X", apdu[i]));
        }
        return aid.toString();
    }

    @Override
    public byte[] processCommandApdu(byte[] apdu, Bundle extras) {
        if (isSelect(apdu)) {
            String aid = selectedAid(apdu);
            if (aid.length() != 32 || !aid.startsWith(AID_HEADER)) {
                serial = -1;
                return NO_SESSION;
            }
            serial = Long.parseLong(aid.substring(14, 22), 16);
            mode = (byte) Integer.parseInt(aid.substring(22, 24), 16);
            UUID session = UUID.randomUUID();
            sessionId = session.toString();
            try {
                if (exchange != null) {
                    exchange.sendPacket(serial, mode, sessionId.getBytes());
                }
            } catch (RemoteException e) {
                return NO_SESSION;
            }
            return SELECT_OK;
        }
        if (serial < 0 || exchange == null) {
            return NO_SESSION;
        }
        try {
            // The library replies through onApdu, so there is no answer to give here.
            return exchange.verifyResponse(serial, mode, sessionId, apdu) ? null : NO_SESSION;
        } catch (RemoteException e) {
            return NO_SESSION;
        }
    }

    @Override
    public void onDeactivated(int reason) {
        serial = -1;
        if (exchange != null) {
            try {
                exchange.setMode(reason);
            } catch (RemoteException e) {
                exchange = null;
            }
        }
    }
}
