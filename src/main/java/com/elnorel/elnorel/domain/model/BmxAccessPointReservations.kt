/*
 * Holds one reservation's id, its start and end timestamps as strings, an ownership flag and an
 * optional amenity, and moves them across Android Parcels. The timestamps stay as strings, and
 * getStartsAt and getEndsAt convert them through DateFormatter on each call. writeToParcel and
 * CREATOR.createFromParcel must handle the fields in the same order. Each nullable field is
 * preceded by a 0/1 int that marks whether it is present.
 */
package com.elnorel.elnorel.domain.model

import android.os.Parcel
import android.os.Parcelable
import com.elnorel.elnorel.utils.DateFormatter
import java.util.GregorianCalendar

class BmxAccessPointReservations(
    private val reservationId: String,
    private val startsAt: String,
    private val endsAt: String,
    private val ownReservation: Boolean?,
    private val amenity: BmxAccessPointAmenity?
) : Parcelable {

    /**
     * Parses endsAt again on every call and casts the result to GregorianCalendar, so any other
     * Calendar subtype would throw ClassCastException.
     */
    fun getEndsAt(): GregorianCalendar = DateFormatter.toCalendar(endsAt) as GregorianCalendar

    fun getStartsAt(): GregorianCalendar = DateFormatter.toCalendar(startsAt) as GregorianCalendar

    fun getOwnReservation() = ownReservation

    override fun describeContents() = 0

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is BmxAccessPointReservations) return false

        // Compares the raw timestamp strings, so the same instant written in two different formats
        // counts as different.
        if (reservationId != other.reservationId) return false
        if (startsAt != other.startsAt) return false
        if (endsAt != other.endsAt) return false
        if (ownReservation != other.ownReservation) return false
        if (amenity != other.amenity) return false

        return true
    }

    override fun hashCode(): Int {
        var result = reservationId.hashCode()
        result = 31 * result + startsAt.hashCode()
        result = 31 * result + endsAt.hashCode()
        result = 31 * result + (ownReservation?.hashCode() ?: 0)
        result = 31 * result + (amenity?.hashCode() ?: 0)
        return result
    }

    override fun toString(): String {
        return "BmxAccessPointReservations(id=$reservationId, startsAt=$startsAt, endsAt=$endsAt, isOwnReservation=$ownReservation, amenity=$amenity)"
    }

    override fun writeToParcel(out: Parcel, flags: Int) {
        out.apply {
            writeString(reservationId)
            writeString(startsAt)
            writeString(endsAt)
            // A null value is written as a single 0. A present value is written as 1 followed by 1
            // or 0, so false becomes 1,0.
            if (ownReservation == null) {
                writeInt(0)
            } else {
                writeInt(1)
                writeInt(if (ownReservation) 1 else 0)
            }
            if (amenity == null) {
                writeInt(0)
            } else {
                writeInt(1)
                amenity.writeToParcel(out, flags)
            }
        }
    }

    companion object CREATOR : Parcelable.Creator<BmxAccessPointReservations> {
        override fun createFromParcel(parcel: Parcel): BmxAccessPointReservations {
            // Reads in write order. The three strings use !!, so a null string in any of those
            // positions throws NullPointerException.
            return BmxAccessPointReservations(
                parcel.readString()!!,
                parcel.readString()!!,
                parcel.readString()!!,
                if (parcel.readInt() == 0) null else parcel.readInt() != 0,
                if (parcel.readInt() == 0) null else BmxAccessPointAmenity.CREATOR.createFromParcel(
                    parcel
                )
            )
        }

        override fun newArray(size: Int): Array<BmxAccessPointReservations?> {
            return arrayOfNulls(size)
        }
    }
}
