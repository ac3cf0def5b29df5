/*
 * Plugin interfaces numbered 0 to 2, plus BLE_Unknown at 1000, which has its own case; toString
 * maps each number to text and appends any other number to a fallback.
 */
package com.telmerex.mobile.sdk.plugin;

public enum  PluginInterface {
    BLE_Peripheral (0),
    BLE_Central (1),
    NFC_HCE (2),
    BLE_Unknown (1000);

    private final int code;

    PluginInterface(int code){
        this.code = code;
    }

    @Override
    public String toString() {
        switch(this.code) {
            case 0: return "BLE peripheral interface";
            case 1: return  "BLE central interface";
            case 2: return "NFC-HCE interface";
            case 1000: return  "Unknown BLE interface";
            default: return  "Unknown Interface "+this.code;
        }
    }
}
