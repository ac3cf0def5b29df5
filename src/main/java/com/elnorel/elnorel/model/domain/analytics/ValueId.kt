/*
 * Groups the fixed values sent for smart-lock door opens: which lock type and which method.
 */
package com.elnorel.elnorel.model.domain.analytics

import com.elnorel.elnorel.model.domain.DeviceBrand

class ValueId {
    enum class SmartLockOpenDoorDeviceType(val firebaseValue: String) {
        /**
         * The first three values reuse DeviceBrand's strings, so editing those also changes what
         * is sent here.
         */
        SOLLAVIA(DeviceBrand.SOLLAVIA.value),
        LORNENO(DeviceBrand.LORNENO.value),
        YALE(DeviceBrand.YALE.value),
        SALTO_KS("salto_ks");

        companion object {
            /**
             * UNKNOWN maps to null and no brand maps to SALTO_KS, so that constant must be chosen
             * directly. A new DeviceBrand constant forces this when to be extended.
             */
            fun fromBrand(brand: DeviceBrand): SmartLockOpenDoorDeviceType? =
                when (brand) {
                    DeviceBrand.SOLLAVIA -> SOLLAVIA
                    DeviceBrand.LORNENO -> LORNENO
                    DeviceBrand.YALE -> YALE
                    DeviceBrand.UNKNOWN -> null
                }
        }
    }

    enum class SmartLockOpenDoorMethod(val firebaseValue: String) {
        BLE("ble"),
        WIFI("wifi"),
        TAP_TO_UNLOCK("tap_to_unlock"),
    }
}
