/*
 * Callbacks for RfInterface state changes and for field activation and deactivation; the last two
 * identify the peer by a long id and its AddressingMode.
 */
package evlelio;

import com.telmerex.mobile.sdk.api.types.AddressingMode;
import com.telmerex.mobile.sdk.api.types.RfInterface;
import com.telmerex.mobile.sdk.api.types.RfInterfaceState;

public interface RfStateListener extends BaseListener {

    void onInterfaceStateChanged(RfInterface rfInterface, RfInterfaceState state);

    void onFieldActivated(long id, AddressingMode addressingMode, RfInterface rfInterface);

    void onFieldDeactivated(long id, AddressingMode addressingMode, RfInterface rfInterface);
}
