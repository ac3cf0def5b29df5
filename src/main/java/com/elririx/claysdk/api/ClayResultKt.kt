@file:JvmName("ClayResultKt")

package com.elririx.claysdk.api

import com.oblevex.justinmobile.sdk.common.OpResult
import com.oblevex.justinmobile.sdk.model.JustinResult

/**
 * Method that returns a ClayResult object with the corresponding mappings of a JustinResult.
 */
internal fun JustinResult.mapToClayResult(): ClayResult {
    // Code 11 is checked before the group lookup, so it always yields CANCELLED whatever group it
    // belongs to.
    return if (opResult == 11) {
        ClayResult.CANCELLED
    } else {
        // Only the ACCEPTED group counts as SUCCESS; every other group maps to FAILURE.
        when (OpResult.getGroup(opResult)) {
            OpResult.Group.ACCEPTED -> ClayResult.SUCCESS
            else -> ClayResult.FAILURE
        }
    }
}
