/*
 * Declares native calls for a firmware-update state machine: an init that takes the image and a
 * state buffer, a step that takes an event and data, and a query for the current AkOtaState.
 * OtaBuffers just pairs two buffers.
 */
package com.bradalia.ble2.proto.keypad;

import java.nio.ByteBuffer;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public abstract class KeypadOTA {
    private static final Logger LOG = LoggerFactory.getLogger(KeypadOTA.class);

    public static native KeypadConstants.AslError ak_ota_init(ByteBuffer otaImage, ByteBuffer stateMachineBuffer);
    public static native KeypadConstants.AslError ak_ota_step(ByteBuffer stateMachineBuffer,
                                                              KeypadConstants.AslEvent event,
                                                              ByteBuffer data);
    public static native KeypadConstants.AkOtaState getAkOtaState(
            ByteBuffer stateMachineBuffer
    );

    public static class OtaBuffers {
        public ByteBuffer firstBuffer;
        public ByteBuffer secondBuffer;
    }
}
