package com.tallevo.ble2;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.json.JSONObject;

/**
 * Collects the GetLockEvent packets of one request into a single JSON object, keyed
 * "LockEventPacket" plus the packet index. Collection ends when packet 3 arrives, the connection
 * goes down or the wait times out.
 */
public class LockEventPacketListener implements AugustBluetoothConnection.Listener {
    private static final Logger LOG = LoggerFactory.getLogger(LockEventPacketListener.class);
    final CountDownLatch gotAllResponsesLatch = new CountDownLatch(1);
    int expectedIndex = 0;
    final JSONObject compositeResponse = new JSONObject();

    @Override
    public void onConnectionStateChanged(
            final AugustBluetoothConnection.State oldState,
            final AugustBluetoothConnection.State newState) {
        // A disconnect releases the latch so waitForResponses returns at once with whatever has
        // arrived. All other state changes are ignored.
        switch (newState) {
            case Disconnecting:
            case Disabled:
                gotAllResponsesLatch.countDown();
        }
    }

    @Override
    public void onReceivedPacket(JSONObject packet) {
        try {
            String commandStr = packet.getJSONObject("header").getString("command");
            if (commandStr.equals("GetLockEvent")) {

                int index = packet.getJSONObject("header").getInt("index");
                if (index != expectedIndex) {
                    LOG.warn("LockEvent packet listener received packet index {}, but was expecting packet index {}",
                            index, expectedIndex);
                }
                // The expected index follows the last packet actually received. After 0 then 2,
                // the next expected index is 3. A mismatch is only logged and the packet is still
                // stored.
                expectedIndex = index + 1;

                // Once the latch is released, by packet 3, by a disconnect or by the wait ending,
                // later packets are not added to the result.
                synchronized (compositeResponse) {
                    if (gotAllResponsesLatch.getCount() == 0) {
                        LOG.warn("Ignoring LockEvent packet {} because LockEventPacketListener has already finished listening",
                                index);
                        return;
                    }

                    JSONObject payload = packet.getJSONObject("payload");
                    compositeResponse.put("LockEventPacket" + index, payload);
                }

                // Packet index 3 is the last one
                if (index == 3) {
                    LOG.info("LockEvent packet # {} means that we've received all the events.  Uploading them now",
                            index);
                    gotAllResponsesLatch.countDown();
                    return;
                }

                if (index < 0 || index > 3) {
                    LOG.warn("LockEventPacketListener doesn't know how to process lock event packet with index {}.",
                            index);
                }
            }
        } catch (Exception ex) {
            LOG.error("LockEvent packet listener failed to process incoming packet", ex);
        }
    }

    /**
     * Returns after timeoutMs even if packet 3 never came. The result may be partial or empty, and
     * the timeout itself is not reported.
     */
    public JSONObject waitForResponses(long timeoutMs) throws InterruptedException {
        gotAllResponsesLatch.await(timeoutMs, TimeUnit.MILLISECONDS);
        synchronized (compositeResponse) {
            gotAllResponsesLatch.countDown();
            return compositeResponse;
        }
    }
}
