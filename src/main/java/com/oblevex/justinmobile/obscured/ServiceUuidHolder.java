/*
 * Singleton holding a service UUID as bytes, parsed once from its hex text after the dashes are
 * removed. Each call returns the same shared array.
 */
package com.oblevex.justinmobile.obscured;


public final class ServiceUuidHolder {

    public static final ServiceUuidHolder INSTANCE = new ServiceUuidHolder();

    private static final byte[] serviceUuid = HexCodec.toBytes("B6E60001-E2E3-BC82-4C72-929D0D29CA17".replace("-", ""));

    private ServiceUuidHolder() {
    }

    public final byte[] getServiceUuid() {

        return serviceUuid;
    }
}
