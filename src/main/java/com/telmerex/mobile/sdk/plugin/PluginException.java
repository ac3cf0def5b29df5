/*
 * Checked exception holding a PluginConnectionError for getError. Its message is "Plugin Error:"
 * plus the error's text, followed by an optional tag or throwable text after a colon. The
 * throwable is not kept as the cause.
 */
package com.telmerex.mobile.sdk.plugin;

public class PluginException extends Exception {
    private PluginConnectionError error;

    public PluginException(PluginConnectionError error) {
        super("Plugin Error:" + error);
        this.error = error;
    }

    public PluginException(PluginConnectionError error, String errorTag) {
        super("Plugin Error:" + error + ":" + errorTag);
        this.error = error;
    }

    public PluginException(PluginConnectionError error, Throwable t) {
        super("Plugin Error:" + error + ":" + t);
        this.error = error;
    }

    public PluginConnectionError getError() {
        return this.error;
    }

}
