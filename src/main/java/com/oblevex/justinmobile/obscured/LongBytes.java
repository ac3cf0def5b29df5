package com.oblevex.justinmobile.obscured;

public abstract  class LongBytes {


    /**
     * Delegates entirely to CrcUtils.INSTANCE.longToBytes.
     */
    public static final byte[] toBytes(long d) {

        return ByteUtils.INSTANCE.longToBytes(d);

    }
}
