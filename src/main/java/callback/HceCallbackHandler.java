package callback;

import com.telmerex.mobile.sdk.plugin.AddressingMode2;
import com.telmerex.mobile.sdk.plugin.LibSource;
import com.telmerex.mobile.sdk.plugin.LibState;

import java.util.UUID;

/**
 * Receives what the HCE library hears: its state, the enabling and disabling of a service (a
 * serial and addressing mode), and a reader's commands with their aborts, replies and releases.
 */
public interface HceCallbackHandler {
    void onState(LibSource source, LibState state);

    void onEnable(LibSource source, long serial, AddressingMode2 mode);

    void onDisable(LibSource source, long serial, AddressingMode2 mode);

    void onCommand(LibSource source, long serial, AddressingMode2 mode, byte[] data, UUID rid);

    void onAbort(LibSource source, long serial, AddressingMode2 mode, UUID rid);

    void onReply(LibSource source, long serial, AddressingMode2 mode, byte[] data, UUID rid);

    void onRelease(LibSource source, UUID rid);
}
