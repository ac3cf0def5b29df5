/*
 * Exposes native entry points for a keypad session state machine, plus two plain holders for
 * related buffers and keys. Every state-machine call takes a caller-supplied ByteBuffer as its
 * first argument; all but getAkState report an AslError, while getAkState returns an AkState read
 * from that buffer. asl_state_machine_init also takes a keypad key, a lock key and the lock UUID,
 * and three setters each take one key or the UUID. HandshakeKeys splits a buffer into three
 * key-sized byte arrays.
 */
package com.bradalia.ble2.proto.keypad;

import com.bradalia.ble2.proto.keypad.KeypadConstants.AkParam;
import com.bradalia.ble2.proto.keypad.KeypadConstants.AkState;
import com.bradalia.ble2.proto.keypad.KeypadConstants.AslError;
import com.bradalia.ble2.proto.keypad.KeypadConstants.AslEvent;

import java.nio.ByteBuffer;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public abstract class KeypadCentral {
    private static final Logger LOG = LoggerFactory.getLogger(KeypadCentral.class);

    public static native AslError asl_state_machine_init(ByteBuffer keypadEncryptionKey,
                                                         ByteBuffer lockEncryptionKey, ByteBuffer lockUUID, ByteBuffer stateMachineBuffer);
    public static native AslError ak_central_set_params(ByteBuffer stateMachineBuffer,
                                                        AkParam commandParam, int value);
    public static native AslError ak_central_queue_hangup(ByteBuffer stateMachineBuffer);
    /**
     * Feeds one AslEvent with its accompanying data buffer into the state machine held in
     * stateMachineBuffer; the outcome comes back as an AslError.
     */
    public static native AslError ak_central_step(ByteBuffer stateMachineBuffer, AslEvent event,
                                                  ByteBuffer data);
    public static native AkState getAkState(ByteBuffer stateMachineBuffer);

    public static native AslError ak_central_set_keypad_handshake_key(ByteBuffer stateMachineBuffer, ByteBuffer encryptionKey);
    public static native AslError ak_central_set_lock_handshake_key(ByteBuffer stateMachineBuffer, ByteBuffer encryptionKey);
    public static native AslError ak_central_set_lock_uuid(ByteBuffer stateMachineBuffer, ByteBuffer uuid);
    
    public static class CentralBuffers {
        public ByteBuffer firstBuffer;
        public ByteBuffer secondBuffer;
        public ByteBuffer thirdBuffer;
        public ByteBuffer fourthBuffer;
    }

    public static class HandshakeKeys {
        public byte[] keyOne;
        public byte[] keyTwo;
        public byte[] keyThree;

        /**
         * Reads three consecutive blocks of sizeof_asl_key() bytes from the buffer's current
         * position, moving it forward by three key lengths; if fewer bytes remain, ByteBuffer.get
         * throws BufferUnderflowException and no object is built.
         */
        public HandshakeKeys(ByteBuffer buffer) {
            buffer.get(keyOne = new byte[KeypadConstants.sizeof_asl_key()]);
            buffer.get(keyTwo = new byte[KeypadConstants.sizeof_asl_key()]);
            buffer.get(keyThree = new byte[KeypadConstants.sizeof_asl_key()]);
        }
    }
}
