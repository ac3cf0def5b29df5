/*
 * Converts a long into a byte array by delegating to ByteUtils.
 */
package com.oblevex.justinmobile.obscured;

public abstract  class LongBytes {


    public static final byte[] toBytes(long value) {

        return ByteUtils.INSTANCE.longToBytes(value);

    }
}
