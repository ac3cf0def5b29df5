/*
 * Callbacks for data traffic on an RfInterface, reporting errors as int codes, LcMessageMode
 * changes and byte arrays sent or received; onEvent alone carries only a MessageInfo.
 */
package evlelio;

import com.telmerex.mobile.sdk.api.types.LcMessageMode;
import com.telmerex.mobile.sdk.api.types.RfInterface;

import sdk.contract.MessageInfo;

public interface DataListener extends BaseListener {

    void onError(int code, RfInterface rfInterface);

    void onModeChanged(LcMessageMode mode, RfInterface rfInterface);

    void onDataSent(byte[] data, LcMessageMode mode, RfInterface rfInterface);

    void onDataReceived(byte[] data, RfInterface rfInterface);

    void onEvent(MessageInfo info);
}
