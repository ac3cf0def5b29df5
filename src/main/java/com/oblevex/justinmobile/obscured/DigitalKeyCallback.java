/*
 * Callback for digital-key work. It supplies a key for the given retrieval parameters, then
 * receives either an audit trail on success or an exception with the key involved on failure.
 */
package com.oblevex.justinmobile.obscured;

import com.oblevex.justinmobile.sdk.common.DigitalKeyRetrieveParams;
import com.oblevex.justinmobile.sdk.exceptions.JustinException;
import com.oblevex.justinmobile.sdk.model.DigitalKey;

public interface DigitalKeyCallback {

    abstract class Defaults {

        /**
         * Default-argument helper: if bit 2 of mask is set, the key argument was left out, so null
         * is passed. For example, mask 2 gives onFailure(e, null). A non-null marker is rejected.
         */
        public static void onFailure(DigitalKeyCallback $this, JustinException e, DigitalKey digitalKey, int mask, Object marker) {
            if (marker != null) {
                throw new UnsupportedOperationException("Super calls with default arguments not supported in this target, function: onFailure");
            }

            $this.onFailure(e, (mask & 2) != 0 ? null : digitalKey);
        }
    }

    DigitalKey retrieve(DigitalKeyRetrieveParams params);

    void onSuccess(AuditTrail message);

    void onFailure(JustinException exception, DigitalKey digitalKey);
}
