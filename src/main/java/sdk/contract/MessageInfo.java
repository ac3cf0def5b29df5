/*
 * Read-only contract giving a message's LcMessageMode and its text.
 */
package sdk.contract;

import com.telmerex.mobile.sdk.api.types.LcMessageMode;

/**
 * Message info.
 */
public interface MessageInfo {
    LcMessageMode getMode();

    String getText();
}
