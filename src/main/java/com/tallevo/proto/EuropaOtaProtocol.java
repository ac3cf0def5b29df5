package com.tallevo.proto;

/**
 * Status codes that a Europa lock answers its OTA commands and data with (the first byte of the
 * answer, which {@link JovianOtaProtocol#parseResponsePacket} puts under "status").
 */
public abstract class EuropaOtaProtocol {
    public enum Status {
        OK(0),
        INVALID_COMMAND(1),
        ILLEGAL_STATE(3),
        INVALID_IMAGE(5),
        MORE_DATA(7),
        TOO_MUCH_DATA(13);

        private final int code;

        Status(int code) {
            this.code = code;
        }

        public int getCode() {
            return code;
        }

        public boolean isEqualTo(int statusCode) {
            return code == statusCode;
        }
    }
}
