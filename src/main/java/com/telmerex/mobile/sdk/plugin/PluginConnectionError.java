/*
 * Kinds of plugin connection failure numbered 0 to 3. toString supplies the text that
 * PluginException puts into its messages, so Timeout reads as "Timeout".
 */
package com.telmerex.mobile.sdk.plugin;

public enum  PluginConnectionError {

    GeneralError  (0),
    Timeout (1),
    InterfaceOverload (2),
    AbortedByApp (3);


    private final int code;

    PluginConnectionError(int code){
        this.code = code;
    }

    @Override
    public String toString() {
        switch(this.code) {
            case 0: return "General Error";
            case 1: return  "Timeout";
            case 2: return "Interface Overload";
            case 3: return "Aborted by App";
            default: return  "Unknown Plugin Connection Error "+this.code;
        }
    }
}
