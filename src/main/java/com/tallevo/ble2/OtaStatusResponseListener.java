package com.tallevo.ble2;

import com.bradalia.ble2.exceptions.BluetoothException;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import com.tallevo.ble2.exceptions.BluetoothTimeoutException;
import com.tallevo.ble2.proto.OtaStatusResponse;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.json.JSONObject;

/**
 * Utility class that listens to notifications and collects them into an {@link OtaStatusResponse}
 * until it is complete
 */
public class OtaStatusResponseListener implements AugustBluetoothConnection.Listener {
    private static final Logger LOG = LoggerFactory.getLogger(OtaStatusResponseListener.class);

    private static final int TIMEOUT_MS = 3000;
    final AugustBluetoothConnection bluetoothConnection;
    final CountDownLatch doneListeningLatch = new CountDownLatch(1);
    final OtaStatusResponse otaStatusResponse = new OtaStatusResponse();

    BluetoothException exception;

    /**
     * Registers in the constructor so that no packet sent before waitForResponses() is missed.
     * Only waitForResponses() removes the listener, so an instance that is never waited on stays
     * registered.
     */
    public OtaStatusResponseListener(AugustBluetoothConnection bluetoothConnection) {
        this.bluetoothConnection = bluetoothConnection;
        this.bluetoothConnection.addListener(this);
    }

    @Override
    public void onConnectionStateChanged(AugustBluetoothConnection.State oldState,
                                         AugustBluetoothConnection.State newState) {
        // Only Disabled and Disconnecting end the wait early; other states are ignored. The
        // exception is set before countDown so that waitForResponses sees it once await returns.
        switch (newState) {
            case Disabled:
            case Disconnecting:
                exception = new BluetoothTimeoutException("Connection was dropped (state = %s) while waiting for OTA status response", newState);
                doneListeningLatch.countDown();
                break;
        }
    }

    @Override
    public void onReceivedPacket(JSONObject packet) {
        // A packet without a header, magic or command throws and is dropped silently. Any
        // exception from addResponse is swallowed the same way.
        try {
            String magic = packet.getJSONObject("header").getString("magic");
            String command = packet.getJSONObject("header").getString("command");
            if (magic.equals("Response")) {
                switch (command) {
                    case "OTA_QueryStatus":
                        otaStatusResponse.addResponse(packet);
                        if (otaStatusResponse.isComplete()) {
                            doneListeningLatch.countDown();
                            break;
                        }
                        break;
                    // OTA_Error does not end the wait; only completion, a dropped connection or
                    // TIMEOUT_MS does.
                    case "OTA_Error":
                        LOG.info("OTA error response received when waiting for response to " +
                                "CMD_OTA_QUERY_STATUS. This might be a firmware bug/feature, " +
                                "so we'll let slide for now.  If it's really an error, then " +
                                "OtaStatusResponseListener will timeout later");
                }
            }
        } catch (Exception e) {
            //happens when there's no header at all
        }
    }

    /**
     * Blocks until all the {@link OtaStatusResponse}s are received.
     * Throws {@link InterruptedException} if the thread is interrupted while waiting for
     * the responses to come in.
     * Throws {@link BluetoothTimeoutException} if
     * the responses don't come in quickly.
     *
     * @return the completed {@link OtaStatusResponse}
     * @throws BluetoothException if the responses time out or the connection is dropped
     * @throws InterruptedException if the thread is interrupted while waiting
     */
    public OtaStatusResponse waitForResponses()
            throws BluetoothException, InterruptedException {
        try {
            // await returns false when TIMEOUT_MS (3000 ms) passes without a countDown.
            if (!doneListeningLatch.await(TIMEOUT_MS, TimeUnit.MILLISECONDS)) {
                throw new BluetoothTimeoutException("Timeout after %d ms while waiting for OtaStatusResponse", TIMEOUT_MS);
            }

            // A dropped connection also releases the latch, so the stored exception must be
            // checked before the response is returned.
            if (exception != null) {
                throw exception;
            }

            return otaStatusResponse;
        } finally {
            // Runs on every exit, including timeout, drop and interrupt, so the listener is always
            // unregistered after a wait.
            bluetoothConnection.removeListener(this);
        }
    }
}
