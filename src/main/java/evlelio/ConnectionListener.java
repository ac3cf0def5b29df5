/*
 * Callbacks for connection events; connect, disconnect and addressed reads each name the peer by
 * UUID and RfInterface, while session events carry only an Identified.
 */
package evlelio;

import com.telmerex.mobile.sdk.api.types.AddressingMode;
import com.telmerex.mobile.sdk.api.types.RfInterface;

import sdk.contract.ErrorStatus;
import sdk.contract.Identified;

import java.util.UUID;

public interface ConnectionListener extends BaseListener {

    void onDisconnect(UUID uuid, RfInterface rfInterface);

    void onConnect(ErrorStatus status, UUID uuid, RfInterface rfInterface);

    void onAddressedRead(long id, AddressingMode addressingMode, int value, UUID uuid, RfInterface rfInterface);

    void onSessionEvent(Identified identified);
}
