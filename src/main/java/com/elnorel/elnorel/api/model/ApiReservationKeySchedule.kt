/*
 * Carries a key schedule made of a timestamp and an offset in seconds, read from JSON with nulls
 * kept. It travels between Android components as a Parcelable. The effective time is recomputed on
 * every read. writeToParcel and CREATOR must use the same order: a presence flag, then the offset
 * if present, then the Calendar.
 */
package com.elnorel.elnorel.api.model

import android.os.Parcel
import android.os.Parcelable
import com.elnorel.elnorel.api.util.SerializeNulls
import com.squareup.moshi.Json
import java.util.Calendar

@SerializeNulls
class ApiReservationKeySchedule(

    @field:Json(name = "offset") val offset: Long? = null,

    @field:Json(name = "scheduled_at") val scheduledAt: Calendar? = null

) : Parcelable {

    // Offset is in seconds
    val scheduledAtWithOffset: Calendar?
        get() {
            // If either part is missing, no effective time can be formed.
            if (offset == null || scheduledAt == null) return null

            return Calendar.getInstance().apply {
                clear()
                // Example: offset 3600 with scheduledAt at 10:00 gives 11:00. A negative offset
                // moves the time earlier.
                timeInMillis = offset * 1000 + scheduledAt.timeInMillis
            }
        }

    /* ************************************************************************************* */
    /* Parcelable */
    /* ************************************************************************************* */

    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(out: Parcel, flags: Int) {
        // A Parcel has no null marker for a long, so a 0/1 flag is written first. createFromParcel
        // reads that flag before deciding whether to read the long.
        when (offset) {
            null -> out.writeInt(0)
            else -> {
                out.writeInt(1)
                out.writeLong(offset)
            }
        }
        out.writeSerializable(scheduledAt)
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<ApiReservationKeySchedule> =
            object : Parcelable.Creator<ApiReservationKeySchedule> {
                override fun createFromParcel(inp: Parcel): ApiReservationKeySchedule {
                    return ApiReservationKeySchedule(
                        offset = if (inp.readInt() == 0) null else inp.readLong(),
                        scheduledAt = inp.readSerializable() as Calendar?
                    )
                }

                override fun newArray(size: Int): Array<ApiReservationKeySchedule?> {
                    return arrayOfNulls(size)
                }
            }
    }
}
