/*
 * Describes a lock by a product id byte and its list of connectivity kinds. FINDER maps a product
 * id back to a LockModels entry, and LockConnectivityChecks tests whether a spec lists Wi-Fi.
 */
package com.assaabloy.smartdevicekit.shared.entities.locks.shares;

import com.assaabloy.smartdevicekit.shared.entities.shares.DeviceConnectivity;

import java.util.Iterator;
import java.util.List;

public interface LockSpec {
    public static final LockModelFinder FINDER = LockModelFinder.INSTANCE;

    byte getProductId();

    List<DeviceConnectivity> getConnectivities();

    public static final class LockModelFinder {
        static final LockModelFinder INSTANCE = new LockModelFinder();

        private LockModelFinder() {
        }

        // Falls back to LockModels.UNSUPPORTED when no model has the given product id.
        public final LockSpec fromCode(byte productId) {
            // Linear scan where the first entry with a matching product id wins, so a duplicate id
            // resolves to the earlier entry in getEntries order; candidate is left null when the
            // loop runs out.
            Object candidate;
            Iterator it = LockModels.getEntries().iterator();
            while (true) {
                if (!it.hasNext()) {
                    candidate = null;
                    break;
                }
                candidate = it.next();
                if (((LockModels) candidate).getProductId() == productId) {
                    break;
                }
            }
            LockModels lockModels = (LockModels) candidate;
            return lockModels != null ? lockModels : LockModels.UNSUPPORTED;
        }
    }

    public static abstract class LockConnectivityChecks {
        /**
         * True only when the list contains WIFI; an empty list gives false.
         */
        public static boolean hasWifi(LockSpec lockSpec) {
            return lockSpec.getConnectivities().contains(DeviceConnectivity.WIFI);
        }
    }
}
