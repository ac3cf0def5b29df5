/*
 * HCE service states, each carrying a number from 0 to 6 in declaration order, which toString maps
 * to readable text.
 */
package com.telmerex.mobile.sdk.hce;

public enum  HceServiceState {
    ServiceStateInit(0),
    ServiceStateAdded(1),
    ServiceStateEnabled(2),
    ServiceStateEnabled_HCE_busy(3),
    ServiceStateEnabled_HCE_not_ready(4),
    ServiceStateDisabled_HCE_busy(5),
    ServiceStateDisabled(6);

    private int state;

    HceServiceState(int state){
        this.state = state;
    }

    @Override
    public String toString() {
        // Each constant's number has its own case; the default text appears only for a number
        // without one.
        switch (this.state) {
            case 0: return "HCE Service State Init";
            case 1:  return "HCE Service State Added";
            case 2:  return "HCE Service State Enabled";
            case 3:  return "HCE Service State Enabled, HCE busy (in connection)";
            case 4:  return "HCE Service State Enabled, HCE is not ready";
            case 5:  return "HCE Service State Disabled, HCE busy (in connection)";
            case 6:  return "HCE Service State Disabled";
            default: return "Unknown State";
        }
    }
}
