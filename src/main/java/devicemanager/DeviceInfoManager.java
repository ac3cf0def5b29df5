package devicemanager;

import android.os.Build;

import com.telmerex.mobile.sdk.base.BaseSdkException;
import com.telmerex.mobile.sdk.request.RequestMessage;
import com.telmerex.mobile.sdk.types.OsType;

import core.SdkClient;

import device.DeviceInfo2;

/**
 * The device info that the SDK core reports to the backend. The phone's current info (getCurrent)
 * and the info last confirmed by the backend (getStored) come through the core; an info to send
 * waits queued (setPending) until sendPending hands it to the core's backend (setStore). Only one
 * is in flight at a time: getPending takes it back when the backend answers, and requeue queues it
 * again after a failure, under the fields of a newer queued info. Failures are RequestMessages.
 */
public class DeviceInfoManager {
    private final SdkClient client;
    private DeviceInfo2 queued;
    private DeviceInfo2 inFlight;

    public DeviceInfoManager(SdkClient client) {
        this.client = client;
    }

    public synchronized void reset() {
        queued = null;
        inFlight = null;
    }

    public synchronized void setPending(DeviceInfo2 info) {
        queued = info;
    }

    /** The info in flight, which is no longer in flight after this call; null when none is. */
    public synchronized DeviceInfo2 getPending() throws RequestMessage {
        DeviceInfo2 info = inFlight;
        inFlight = null;
        return info;
    }

    public synchronized void requeue(DeviceInfo2 info) {
        if (queued == null) {
            queued = info;
            return;
        }
        DeviceInfo2 newer = queued;
        queued = info;
        if (newer.getVendor() != null) queued.setVendor(newer.getVendor());
        if (newer.getModel() != null) queued.setModel(newer.getModel());
        if (newer.getOsVersion() != null) queued.setOsVersion(newer.getOsVersion());
        if (newer.getSdkVersion() != null) queued.setSdkVersion(newer.getSdkVersion());
        if (newer.getPushType() != null) queued.setPushType(newer.getPushType());
        if (newer.getPushToken() != null) queued.setPushToken(newer.getPushToken());
        if (newer.getInterfaces() != null) queued.setInterfaces(newer.getInterfaces());
        if (newer.getOsType() != null) queued.setOsType(newer.getOsType());
        if (newer.getSecurityCategory() != null) queued.setSecurityCategory(newer.getSecurityCategory());
    }

    /** Sends the queued info unless one is in flight or none is queued. */
    public synchronized void sendPending() throws RequestMessage {
        if (inFlight != null || queued == null) {
            return;
        }
        inFlight = queued;
        queued = null;
        try {
            client.setStore(inFlight);
        } catch (BaseSdkException e) {
            queued = inFlight;
            inFlight = null;
            throw new RequestMessage(e.getErrorInfo());
        }
    }

    /** The phone as it is now: its make, OS, the SDK version, push settings, radios and key protection. */
    public DeviceInfo2 getCurrent() throws RequestMessage {
        try {
            return new DeviceInfo2(Build.MANUFACTURER, Build.MODEL, Build.VERSION.RELEASE, client.getSessionId(),
                client.getOptions(), client.getPushToken(), client.getConfig(), OsType.ANDROID, client.getCurrentKeys());
        } catch (BaseSdkException e) {
            throw new RequestMessage(e.getErrorInfo());
        }
    }

    /** The info as stored after the backend confirmed it. */
    public DeviceInfo2 getStored() throws RequestMessage {
        try {
            return new DeviceInfo2(client.getToken(), client.getName(), client.getVersion(), client.getSerial(),
                client.getOptions(), client.getPushToken(), client.getSettings(), client.getOsType(), client.getSecurityCategory());
        } catch (BaseSdkException e) {
            throw new RequestMessage(e.getErrorInfo());
        }
    }
}
