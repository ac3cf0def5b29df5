/*
 * Converts a fob fragment into the BmxFob domain model, normalising its brand and its block time.
 */
package app.bmx

import app.fragment.FobFragment
import app.support.DateTimeUtils
import com.elnorel.elnorel.model.domain.BmxFob
import com.elnorel.elnorel.model.domain.DeviceBrand

fun FobFragment.toBmxFob(): BmxFob {
    return BmxFob(
            id = this.id,
            // Only these brands are recognised; anything else maps to null
            brand = when (this.brand?.lowercase()) {
                DeviceBrand.SOLLAVIA.value -> DeviceBrand.SOLLAVIA
                DeviceBrand.LORNENO.value -> DeviceBrand.LORNENO
                DeviceBrand.YALE.value -> DeviceBrand.YALE
                else -> null
            },
            identifier = this.identifier,
            blockedAt = this.blockedAt?.toString()?.let { DateTimeUtils.parseDateTimeOrNull(it)?.timeInMillis }
    )
}
