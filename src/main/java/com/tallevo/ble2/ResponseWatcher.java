package com.tallevo.ble2;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Class that's used to receive JSONObjects from a bluetooth device and determine
 * whether they match the expected response that's associated with this class
 */
public abstract class ResponseWatcher {

    /**
     * Indicates that we've received all the expected responses from the bluetooth connection
     */
    boolean isFinished = false;

    /**
     * Returns true if we have received all the expected responses from the bluetooth connection
     *
     * @return true if we have received all the expected responses from the bluetooth connection
     */
    public boolean isFinished() {
        // No watcher here ever resets isFinished, so once it is true it stays true.
        return isFinished;
    }


    /**
     * Implementations may throw JSONException on malformed packets; the caller decides how to
     * handle that.
     */
    abstract void onPacketReceived(JSONObject jsonObject) throws JSONException;

    /**
     * Watches for a single "GetStatus" response and finishes when it finds
     * one with the expected status
     */
    public static class StatusResponse extends ResponseWatcher {
        final String desiredStatus;

        public StatusResponse(String desiredStatus) {
            this.desiredStatus = desiredStatus;
        }

        @Override
        public void onPacketReceived(JSONObject jsonObject) throws JSONException {
            JSONObject header = jsonObject.getJSONObject("header");
            String magic = header.getString("magic");
            String command = header.getString("command");
            if (magic.equals("Response") && command.equals("GetStatus")) {
                JSONObject payload = jsonObject.getJSONObject("payload");
                // The payload is read only for GetStatus responses. A different status keeps
                // waiting, and a missing payload or status throws JSONException.
                if (payload.getString("status").equals(desiredStatus)) {
                    isFinished = true;
                }
            }
        }
    }

    /**
     * Waits for a single response and completes once it hits one response that matches
     * the specified possibleResponseList (ignores commands that aren't in possibleResponseList)
     */
    public static class OneResponse extends ResponseWatcher {
        boolean shouldFinishOnAcknowledge = false;
        /**
         * The expected responses from the bluetooth device.  We will complete once we receive one of these responses
         */
        final String[] possibleResponseList;

        public OneResponse(String possibleResponse) {
            this.possibleResponseList = new String[] { possibleResponse };
        }

        public OneResponse(String[] possibleResponseList) {
            this.possibleResponseList = possibleResponseList;
        }

        @Override
        public void onPacketReceived(JSONObject jsonObject) throws JSONException {
            JSONObject header = jsonObject.getJSONObject("header");
            String magic = header.getString("magic");

            boolean isValidResponse;
            // Acknowledge counts only when shouldFinishOnAcknowledge is set, and any other magic
            // is ignored. The command is read only after this check, so ignored packets without a
            // command do not throw.
            if ("Acknowledge".equals(magic)) {
                isValidResponse = shouldFinishOnAcknowledge;
            } else {
                isValidResponse = "Response".equals(magic);
            }

            if (isValidResponse) {
                String command = header.getString("command");
                // The first match finishes the watcher; an empty list never finishes.
                for (String possibleResponse : possibleResponseList) {
                    if (possibleResponse.equals(command)) {
                        isFinished = true;
                        break;
                    }
                }
            }
        }

        public void setShouldFinishOnAcknowledge(boolean shouldFinishOnAcknowledge) {
            this.shouldFinishOnAcknowledge = shouldFinishOnAcknowledge;
        }
    }

    /**
     * Doesn't expect any response -- we're done as soon as the <b>txPacket</b> is
     * sent over the wire.
     */
    public static class NoResponse extends ResponseWatcher {
        public NoResponse() {
            // Finished from construction, so the command is complete as soon as it is sent.
            this.isFinished = true;
        }

        @Override
        public void onPacketReceived(JSONObject jsonObject) {
            //do nothing
        }
    }

    /**
     * Waits for the *next* JSONObject received over the bluetooth connection
     */
    public static class AnyResponse extends ResponseWatcher {
        @Override
        public void onPacketReceived(JSONObject jsonObject) {
            // Any packet finishes this watcher, whatever its header or content.
            isFinished = true;
        }
    }
}
