package core;

import com.telmerex.mobile.sdk.nfc.HceState;
import com.telmerex.mobile.sdk.nfc.NfcAdapterState;
import com.telmerex.mobile.sdk.plugin.AddressingMode2;

import java.util.UUID;

/**
 * HCE lifecycle and command callbacks. Commands carry a UUID so that the command, its abort, its
 * reply and its release can be matched. onResponse reports the HCE state, onPayload the NFC
 * adapter state.
 */
public interface HceEventListener {

    /**
     * HCE has been enabled for the given serial number and addressing mode.
     *
     * @param serial serial number
     * @param mode addressing mode
     */
    void onEnable(long serial, AddressingMode2 mode);

    /**
     * HCE has been disabled for the given serial number and addressing mode.
     *
     * @param serial serial number
     * @param mode addressing mode
     */
    void onDisable(long serial, AddressingMode2 mode);

    /**
     * A command was received.
     *
     * @param serial serial number
     * @param mode addressing mode
     * @param data command data
     * @param rid identifier of the command
     */
    void onCommand(long serial, AddressingMode2 mode, byte[] data, UUID rid);

    /**
     * A command was aborted.
     *
     * @param serial serial number
     * @param mode addressing mode
     * @param rid identifier of the command
     */
    void onAbort(long serial, AddressingMode2 mode, UUID rid);


    /**
     * The RF interface was reset.
     *
     * @param serial serial number
     * @param mode addressing mode
     */
    void onReset(long serial, AddressingMode2 mode);


    /**
     * The RF interface is going to stop.
     *
     * @param serial serial number
     * @param mode addressing mode
     */
    void onStop(long serial, AddressingMode2 mode);



    /**
     * Releases the transaction with the given identifier.
     *
     * @param rid identifier of the transaction
     */
    void onRelease(UUID rid);


    /**
     * Response callback.
     *
     * @param state the state reported with the response
     */
    void onResponse(HceState state);

    /**
     * Delivers response bytes for the given serial and addressing mode, tagged with the UUID of
     * the command they answer.
     */
    void onReply(long lSerial, AddressingMode2 addressingMode, byte[] response, UUID tag);


    /**
     * Payload result callback.
     *
     * @param state the state reported for the payload
     */
    void onPayload(NfcAdapterState state);

}
