/*
 * Holds a reservation's raw start and end strings and turns them into Calendars only when the
 * getters are called. It parcels isOwnReservation and amenity behind 0/1 presence markers, in an
 * order that ReservationsCreator reads back unchanged.
 */
package com.elnorel.elnorel.model.domain

import android.os.Parcel
import android.os.Parcelable
import analytics.events.withTenantTimeZone
import app.support.DateTimeUtils
import java.util.Calendar

class BmxAccessPointReservations(
    private val id: String,
    private val startsAt: String,
    private val endsAt: String,
    private val isOwnReservation: Boolean?,
    private val amenity: BmxAccessPointAmenity?,
): Parcelable {

    /**
     * Parsing runs on every call. A missing or unparseable endsAt falls back to the current time,
     * so callers cannot tell bad data apart from "now".
     */
    fun getEndsAt(): Calendar = DateTimeUtils
        .parseDateTimeOrNull(endsAt)?.withTenantTimeZone()
        ?: Calendar.getInstance()

    /**
     * Same fallback as getEndsAt: an unparseable startsAt yields the current time.
     */
    fun getStartsAt(): Calendar = DateTimeUtils
        .parseDateTimeOrNull(startsAt)?.withTenantTimeZone()
        ?: Calendar.getInstance()

    fun getIsOwnReservation(): Boolean? = isOwnReservation

    override fun describeContents(): Int = 0

    override fun writeToParcel(  parcel: Parcel, flags: Int) {
        with(parcel) {
            writeString(id)
            writeString(startsAt)
            writeString(endsAt)
            // A nullable Boolean takes two ints, a marker and then the value: null gives 0, false
            // gives 1,0 and true gives 1,1.
            if(isOwnReservation == null) {
                writeInt(0)
            } else {
                writeInt(1)
                writeInt(if (isOwnReservation) 1 else 0)
            }
            if(amenity == null) {
                writeInt(0)
            } else {
                writeInt(1)
                // The amenity appends its own fields to the same parcel, right after its marker.
                amenity.writeToParcel(parcel, flags)
            }
        }
    }

    /**
     * Times are compared as raw strings, so the same instant written in two formats counts as
     * unequal.
     */
    override fun equals(other: Any?) : Boolean {
        if (this === other) return true

        if (other !is BmxAccessPointReservations) return false

        if (id != other.id) return false
        if (startsAt != other.startsAt) return false
        if (endsAt != other.endsAt) return false
        if (isOwnReservation != other.isOwnReservation) return false
        if (amenity != other.amenity) return false

        return true
    }

    override fun hashCode() : Int {
        var result = id.hashCode()
        result = 31 * result + startsAt.hashCode()
        result = 31 * result + endsAt.hashCode()
        result = 31 * result + (isOwnReservation?.hashCode() ?: 0)
        result = 31 * result + (amenity?.hashCode() ?: 0)
        return result
    }

    override fun toString() =
        "BmxAccessPointReservations(id=$id, startsAt=$startsAt, endsAt=$endsAt, " +
                "isOwnReservation=$isOwnReservation, amenity=$amenity)"


    class ReservationsCreator : Parcelable.Creator<BmxAccessPointReservations> {
        override fun createFromParcel(parcel: Parcel): BmxAccessPointReservations = with(parcel) {
            // Fields are read in the same order they were written. The marker is read before the
            // value, so a single-int null case leaves the next field aligned.
            BmxAccessPointReservations(
                id = readString()!!,
                startsAt = readString()!!,
                endsAt = readString()!!,
                isOwnReservation = if(readInt() == 0) null else readInt() != 0,
                amenity = if(readInt() == 0) null else BmxAccessPointAmenity.CREATOR.createFromParcel(this)
            )
        }

        override fun newArray(size: Int): Array<out BmxAccessPointReservations?>? = arrayOfNulls(size)
    }


    companion object {
        @JvmField
        val CREATOR = ReservationsCreator()
    }
}
