package org.pjsip.pjsua2;

/** Stand-in for PJSUA2's SIP status codes that the app names. */
public final class pjsip_status_code {
    public static final int PJSIP_SC_OK = 200;

    private pjsip_status_code() {
    }
}
