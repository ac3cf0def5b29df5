/*
 * Parses a JSON reply about the Z-Wave chip into a firmware version, a success flag and a
 * bit-field state. It answers questions about that state by masking it with the ZWaveState flags.
 * A null reply leaves the object at state 0, unsuccessful, with no version.
 */
package com.tallevo.ble2.proto;

import androidx.annotation.NonNull;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

import org.json.JSONObject;

public class ZWaveCommandResponse {
    private static final Logger LOG = LoggerFactory.getLogger(ZWaveCommandResponse.class);
    private String firmwareVersion;
    private int state;
    private boolean success;

    /**
     * Bit flags combined within state; SOURCE retention keeps them to compile-time checks only.
     */
    @Retention(RetentionPolicy.SOURCE)
    public @interface ZWaveState {
        int DISABLED = 0;
        int ENABLED = 1;
        int INCLUDED_S0 = 4;
        int INCLUDED_S2 = 8;
        int INCLUDED_UNSECURE = 2;
        int OTA_IN_PROGRESS = 16;
    }

    public ZWaveCommandResponse(JSONObject jSONObject) {
        this.state = 0;
        this.success = false;
        this.firmwareVersion = null;
        if (jSONObject == null) {
            return;
        }
        // Missing keys get defaults: version "0.0.0", result 1 and state 0. Success is therefore
        // false unless result is present and equal to 0.
        this.firmwareVersion = jSONObject.optString("version", "0.0.0");
        this.success = jSONObject.optInt("result", 1) == 0;
        this.state = jSONObject.optInt("state");
        if (isFlagSet(this.state, 1)) {
            LOG.debug("ZWave chip enabled!");
        } else {
            LOG.debug("ZWave chip disabled!");
        }
    }

    private static boolean isFlagSet(int value, int mask) {
        return (value & mask) != 0;
    }

    public String getFirmwareVersion() {
        return this.firmwareVersion;
    }

    public int getState() {
        return this.state;
    }

    public boolean isIncluded() {
        // Mask 14 combines INCLUDED_UNSECURE, INCLUDED_S0 and INCLUDED_S2, so any inclusion bit
        // counts; for example state 5 gives 5&14=4, which is true.
        return isFlagSet(this.state, 14);
    }

    public boolean isOTAInProgress() {
        return isFlagSet(this.state, 16);
    }

    public boolean isSecureIncluded() {
        // Tests only the S2 flag, so S0 inclusion alone returns false.
        return isFlagSet(this.state, 8);
    }

    public boolean isSuccessful() {
        return this.success;
    }

    public boolean isZWaveEnabled() {
        return isFlagSet(this.state, 1);
    }

    @Override
    @NonNull
    public String toString() {
        return "ZWaveCommandResponse{state=" + this.state + ", success=" + this.success + ", firmwareVersion='" + this.firmwareVersion + "'}";
    }
}
