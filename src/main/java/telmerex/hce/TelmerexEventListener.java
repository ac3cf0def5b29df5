package telmerex.hce;

import com.telmerex.mobile.sdk.nfc.c_2;
import com.telmerex.mobile.sdk.plugin.d;

import java.util.UUID;

/**
 * HCE lifecycle and command callbacks. Commands carry a UUID so that the command, its abort, its
 * reply and its release can be matched. The c_2 used by onPayload is the nfc package type, not the
 * hce state type used by TelmerexSession.
 */
public interface TelmerexEventListener {

    /**
     * HCE has been enabled for the given serial number and addressing mode.
     *
     * @param serial serial number
     * @param mode addressing mode
     */
    void onEnable(long serial, d mode);

    /**
     * HCE has been disabled for the given serial number and addressing mode.
     *
     * @param serial serial number
     * @param mode addressing mode
     */
    void onDisable(long serial, d mode);

    /**
     * A command was received.
     *
     * @param serial serial number
     * @param mode addressing mode
     * @param data command data
     * @param rid identifier of the command
     */
    void onCommand(long serial, d mode, byte[] data, UUID rid);

    /**
     * A command was aborted.
     *
     * @param serial serial number
     * @param mode addressing mode
     * @param rid identifier of the command
     */
    void onAbort(long serial, d mode, UUID rid);


    /**
     * The RF interface was reset.
     *
     * @param serial serial number
     * @param mode addressing mode
     */
    void onReset(long serial, d mode);


    /**
     * The RF interface is going to stop.
     *
     * @param serial serial number
     * @param mode addressing mode
     */
    void onStop(long serial, d mode);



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
    void onResponse(com.telmerex.mobile.sdk.a0.d state);

    /**
     * Delivers response bytes for the given serial and addressing mode, tagged with the UUID of
     * the command they answer.
     */
    void onReply(long lSerial, d addressingMode, byte[] response, UUID tag);


    /**
     * Payload result callback.
     *
     * @param state the state reported for the payload
     */
    void onPayload(c_2 state);

}
