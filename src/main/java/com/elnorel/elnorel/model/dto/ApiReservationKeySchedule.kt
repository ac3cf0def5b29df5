/*
 * Holds a key-sending schedule, made of an optional offset in seconds and an optional scheduled
 * time, and writes it to a Parcel by hand. The sending time is found by passing scheduledAt
 * through withTenantTimeZone and then adding the offset. writeToParcel and CREATOR must write and
 * read the fields in the same order, with an int flag that says whether offset is present.
 */
package com.elnorel.elnorel.model.dto

import android.os.Parcel
import android.os.Parcelable
import com.elnorel.elnorel.network.rest.SerializeNulls
import com.squareup.moshi.Json
import java.util.Calendar
import analytics.events.withTenantTimeZone

@SerializeNulls
class ApiReservationKeySchedule(
    @field:Json(name = "offset")
    val offset: Long? = null,

    @field:Json(name = "scheduled_at")
    val scheduledAt: Calendar? = null
) : Parcelable {

    companion object {
        @JvmField
        val CREATOR = object : Parcelable.Creator<ApiReservationKeySchedule> {
            override fun createFromParcel(source: Parcel): ApiReservationKeySchedule {
                return ApiReservationKeySchedule(
                    if (source.readInt() == 0) null else source.readLong(),
                    source.readSerializable() as Calendar?
                )
            }

            override fun newArray(size: Int): Array<ApiReservationKeySchedule?> {
                return arrayOfNulls(size)
            }
        }
    }

    /**
     * Null unless both fields are set. Offset is taken as seconds, so an offset of -900 moves the
     * converted time 900,000 ms, which is 15 minutes, earlier.
     */
    val scheduledAtWithSendingOffset: Calendar?
        get() = if (offset == null || scheduledAt == null) null else scheduleAtWithUnitOffset().apply { this?.apply { timeInMillis += offset * 1000 } }

    fun scheduleAtWithUnitOffset(): Calendar? {
        return scheduledAt?.withTenantTimeZone()
    }

    override fun describeContents(): Int = 0

    override fun writeToParcel(dest: Parcel, flags: Int) {
        if (offset == null) {
            dest.writeInt(0)
        } else {
            dest.writeInt(1)
            dest.writeLong(offset)
        }
        dest.writeSerializable(scheduledAt)
    }
}
