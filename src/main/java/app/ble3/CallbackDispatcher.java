/*
 * Passes events from InterfaceController on to a SessionListener, and passes control calls
 * straight down to the controller. Event methods do nothing when the listener is null, but control
 * methods use the controller without a check. handleReceivedPacket is the one method with logic of
 * its own: it checks and decodes an advertising packet into a j_2 value before handing it on.
 */
package app.ble3;

import android.bluetooth.BluetoothDevice;

import com.telmerex.mobile.sdk.E.a_2;
import com.telmerex.mobile.sdk.E.d;
import com.telmerex.mobile.sdk.E.e_2;
import com.telmerex.mobile.sdk.F.j_2;
import com.telmerex.mobile.sdk.base.ErrorInfo;

import app.sdk.session.SessionListener;

import java.util.Arrays;
import java.util.UUID;

public class CallbackDispatcher {
    private final SessionListener listener;
    private InterfaceController controller;

    public CallbackDispatcher(SessionListener listener, InterfaceController controller) {
        this.listener = listener;
        this.controller = controller;
    }

    /**
     * Every interface state reaches the listener through onError, not only the error states.
     */
    public void notifyInterfaceState(d interfaceType, e_2 interfaceState) {
        if (listener != null)
            listener.onError(interfaceType, interfaceState);
    }

    /**
     * InterfaceController calls this only after config.releaseIfOwner returns true, and the
     * listener receives it as onSessionClosed.
     */
    public void notifyDeviceEvent(d interfaceType, UUID deviceId) {
        if (listener != null) listener.onSessionClosed(deviceId, interfaceType);
    }

    public void notifyConnectionFailed(ErrorInfo errorInfo, d interfaceType, UUID deviceId) {
        if (listener != null) {
            listener.onStatusChanged(errorInfo, deviceId, interfaceType);
        }
    }

    /**
     * When result is false, no packet bytes are read and the listener gets CONNECTABLE with an
     * empty scan response. When it is true, packet must start with 0x00 and the rest must be TLV
     * records: tag 0 with one mode byte, and tag 1 with 1 to 8 scan response bytes. Example: 00 00
     * 01 01 01 02 AA BB gives SLEEP and scan response AA BB.
     */
    public void handleReceivedPacket(byte[] packet, boolean result, long timeStamp, int advertisingIntervalMinMs, int advertisingIntervalMaxMs, UUID senderId, BluetoothDevice senderDevice, d interfaceType) {
        try {
            // A null senderDevice drops the packet before parsing. Any exception in this block,
            // including the deliberate ones and a failed findRecord, ends in the empty catch, and
            // the listener is not called for that packet.
            if (senderDevice == null)
                throw new Exception();

            j_2.a_2 advertisingMode = j_2.a_2.CONNECTABLE;
            byte[] scanResponseData = new byte[0];
            if (result) {
                if (packet[0] != 0x00) {
                    throw new Exception();
                }

                TlvStream data = new TlvStream();
                data.setData(Arrays.copyOfRange(packet, 1, packet.length));
                // extract advertising mode
                TlvRecord modeRecord = data.findRecord(0);
                if (modeRecord.getLength() != 1) {
                    throw new Exception();
                }
                byte modeRaw = modeRecord.getValue()[0];

                // Only 0 and 1 are accepted; any other mode byte discards the packet.
                switch (modeRaw) {
                    case 0:
                        advertisingMode = j_2.a_2.CONNECTABLE;
                        break;
                    case 1:
                        advertisingMode = j_2.a_2.SLEEP;
                        break;
                    default:
                        throw new Exception();
                }

                // extract scan response data
                TlvRecord scanResponseDataRecord = data.findRecord(1);
                // A scan response length of 0, or of more than 8, discards the packet.
                if (scanResponseDataRecord.getLength() > 8 || scanResponseDataRecord.getLength() < 1) {
                    throw new Exception();
                }
                scanResponseData = scanResponseDataRecord.getValue();
            }

            j_2 advertisingParams = new j_2(advertisingMode, scanResponseData, advertisingIntervalMinMs, advertisingIntervalMaxMs, timeStamp, senderId, senderDevice);

            if (this.listener != null)
                this.listener.onStateChanged(interfaceType, advertisingParams);

        } catch (Exception ex) {
        }
    }

    public boolean isReady() {
        return controller.isReady();
    }

    /**
     * This can throw j_2 from the HCE branch of InterfaceController.prepare when HCE cannot be
     * started.
     */
    public boolean prepareInterface(long serviceId, a_2 appIdMode, d interfaceType) throws com.telmerex.mobile.sdk.N.j_2 {
        return controller.prepare(serviceId, appIdMode, interfaceType);
    }

    public boolean isActive(d interfaceType) {
        return controller.isInterfaceActive(interfaceType);
    }

    public void shutdown() {
        controller.shutdown();
    }

    /**
     * Forwards to controller.enableHce, which can return true only for the HCE interface type.
     */
    public boolean enableTag(long serviceId, a_2 appIdMode, d interfaceType) {
        return controller.enableHce(serviceId, appIdMode, interfaceType);
    }

    public boolean activate(long serviceId, a_2 appIdMode, d interfaceType) throws com.telmerex.mobile.sdk.N.j_2 {
        return controller.activate(serviceId, appIdMode, interfaceType);
    }

    /**
     * Field entry reaches the listener as onMessageReceived, and field exit (below) reaches it as
     * onMessageSent.
     */
    public void notifyFieldEntered(long serviceId, a_2 appIdMode, d interfaceType) {
        if (listener != null) {
            listener.onMessageReceived(serviceId, appIdMode, interfaceType);
        }
    }

    public void notifyFieldLeft(long serviceId, a_2 appIdMode, d interfaceType) {
        if (listener != null) {
            listener.onMessageSent(serviceId, appIdMode, interfaceType);
        }
    }

    public boolean deactivate(long serviceId, a_2 appIdMode, d interfaceType) {
        return controller.deactivate(serviceId, appIdMode, interfaceType);
    }
}
