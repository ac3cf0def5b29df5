package com.tallevo.proto;

/**
 * Status codes that a Jupiter lock answers its OTA commands with (the first byte of the answer,
 * which {@link JovianOtaProtocol#parseResponsePacket} puts under "status").
 */
public abstract class JupiterOtaProtocol {
    public enum Status {
        OK(0),
        INVALID_COMMAND(1);

        private final int code;

        Status(int code) {
            this.code = code;
        }

        public boolean isEqualTo(int statusCode) {
            return code == statusCode;
        }
    }
}
