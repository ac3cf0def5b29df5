/*
 * Two library sources, BLE numbered 0 and HCE numbered 1; toString picks their text by number and
 * appends any other number to a fallback.
 */
package com.telmerex.mobile.sdk.plugin;

public enum  LibSource {
    LibSourceBle (0),
    LibSourceHce (1);


    private final int code;

    LibSource(int code){
        this.code = code;
    }

    @Override
    public String toString() {
        switch(this.code) {
            case 0: return "Lib Source Ble";
            case 1: return  "Lib Source Hce";
            default: return  "Unknown Source"+this.code;
        }
    }

}
