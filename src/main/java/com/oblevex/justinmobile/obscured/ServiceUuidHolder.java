package com.oblevex.justinmobile.obscured;

import kotlin.text.StringsKt;

public final class ServiceUuidHolder {

    public static final ServiceUuidHolder INSTANCE = new ServiceUuidHolder();

    /**
     * The hyphens are stripped, so 32 hex digits reach HexUtils.toBytes.
     */
    private static final byte[] serviceUuid = HexUtils.toBytes(StringsKt.replace$default("B6E60001-E2E3-BC82-4C72-929D0D29CA17", "-", "", false, 4, (Object) null));

    private ServiceUuidHolder() {
    }

    /**
     * Returns the shared array itself, so callers must not modify it.
     */
    public final byte[] getServiceUuid() {

        return serviceUuid;
    }
}
