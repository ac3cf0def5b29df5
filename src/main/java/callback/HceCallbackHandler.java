package callback;

import com.telmerex.mobile.sdk.plugin.AddressingMode2;
import com.telmerex.mobile.sdk.plugin.LibSource;
import com.telmerex.mobile.sdk.plugin.LibState;

import java.util.UUID;

/**
 * Receives what the HCE library hears: its state, the enabling and disabling of a service (a
 * serial and addressing mode: the reader's field entered and left), and a reader's messages, the
 * check that follows each, the frames sent back, and the release of a reader's transaction.
 * app.ble3.InterfaceController implements it under these names; the defaults give the names that
 * app.hce.HceLib calls.
 */
public interface HceCallbackHandler {
    void onInterfaceStateChanged(LibSource source, LibState state);

    void onFieldEntered(LibSource source, long serial, AddressingMode2 mode);

    void onFieldLeft(LibSource source, long serial, AddressingMode2 mode);

    void onMessageReceived(LibSource source, long serial, AddressingMode2 mode, byte[] data, UUID rid);

    boolean isMessageAllowed(LibSource source, long serial, AddressingMode2 mode, UUID rid);

    void onExchange(LibSource source, long serial, AddressingMode2 mode, byte[] data, UUID rid);

    void onDeviceEvent(LibSource source, UUID rid);

    default void onState(LibSource source, LibState state) { onInterfaceStateChanged(source, state); }

    default void onEnable(LibSource source, long serial, AddressingMode2 mode) { onFieldEntered(source, serial, mode); }

    default void onDisable(LibSource source, long serial, AddressingMode2 mode) { onFieldLeft(source, serial, mode); }

    /** A frame sent to the reader. */
    default void onCommand(LibSource source, long serial, AddressingMode2 mode, byte[] data, UUID rid) { onMessageReceived(source, serial, mode, data, rid); }

    default void onAbort(LibSource source, long serial, AddressingMode2 mode, UUID rid) { isMessageAllowed(source, serial, mode, rid); }

    /** A reader's message. */
    default void onReply(LibSource source, long serial, AddressingMode2 mode, byte[] data, UUID rid) { onExchange(source, serial, mode, data, rid); }

    default void onRelease(LibSource source, UUID rid) { onDeviceEvent(source, rid); }
}
