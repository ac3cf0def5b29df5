package uuid;

import java.util.UUID;

/**
 * The Bluetooth SIG's Device Information service, whose characteristics give a lock's firmware
 * revision and serial number.
 */
public final class FeatureFlagPanelUiEvent {
    public static final UUID SERVICE_UUID = UUID.fromString("0000180a-0000-1000-8000-00805f9b34fb");
    public static final UUID SERIAL_UUID = UUID.fromString("00002a25-0000-1000-8000-00805f9b34fb");
    public static final UUID FIRMWARE_UUID = UUID.fromString("00002a26-0000-1000-8000-00805f9b34fb");

    private FeatureFlagPanelUiEvent() {
    }
}
