/*
 * Holds one reservation's details, fees and payments, and turns it into an Android Parcel and
 * back. writeToParcel and BmxReservationCreator.createFromParcel must write and read the fields in
 * the same order. Each nullable nested field is preceded by a 0/1 presence flag, and each list is
 * preceded by its count. isAwaitingApproval depends on getHasStarted, which depends on
 * getEndTimeOrNow. compareTo orders reservations by start time for sorting.
 */
package com.elnorel.elnorel.model.domain

import analytics.events.startOfToday
import analytics.events.withTenantTimeZone
import android.os.Parcel
import android.os.Parcelable
import androidx.compose.runtime.internal.StabilityInferred
import com.elnorel.elnorel.domain.model.ReservationStatus
import com.elnorel.elnorel.model.dto.ApiReservationKeySchedule
import java.util.Calendar
import widgets.AccessSchedule2

@StabilityInferred(parameters = 0)
data class BmxReservation(
    val id: String,
    val name: String,
    val maxOccupancy: Int,
    // cents
    val feeCents: Long,
    val keychainId: String?,
    val virtualKeyCount: Int,
    var instructions: String?,
    val startTime: Calendar?,
    val endTime: Calendar?,
    var keySchedule: ApiReservationKeySchedule?,
    val reservationStatus: ReservationStatus,
    val amenitySpaceName: String?,
    val policies: List<BmxPolicyPdf>?,
    val rateType: BmxAmenitySpace.RateType?,
    // cents per unit/rate
    val feeCentsPerUnit: Long,

    val isOverriddenFee: Boolean,

    val paidFeeAmountCents: Long,
    val unpaidFeeAmountCents: Long,
    val payments: List<BmxPaymentRecord>?,

    val reservationDetailRequestedDescription: String?
) : Parcelable, Comparable<BmxReservation>,  AccessSchedule2 {

    /**
     * True only when getHasStarted() is false and the status is REQUESTED; any other status gives
     * false whatever the timing.
     */
    val isAwaitingApproval: Boolean
        get() = !getHasStarted() && reservationStatus == ReservationStatus.REQUESTED

    /**
     * Only SCHEDULED and IN_PROGRESS count as active; REQUESTED and every other status give false.
     */
    val isActive: Boolean
        get() = reservationStatus == ReservationStatus.SCHEDULED ||
                reservationStatus == ReservationStatus.IN_PROGRESS

    /**
     * Orders by start time. Items without a start time sort after those with one and count as
     * equal to each other, so a stable sort leaves them in their existing relative order.
     */
    override fun compareTo(other: BmxReservation): Int {
        val mine = startTime
        val theirs = other.startTime
        if (mine == null && theirs == null) return 0
        if (mine == null) return 1
        if (theirs == null) return -1
        // Calendar.compareTo compares millisecond instants, so calendars in different time zones
        // still sort by the actual moment.
        return mine.compareTo(theirs)
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<BmxReservation> = BmxReservationCreator()
    }

    /**
     * Returns endTime passed through withTenantTimeZone(). If endTime is null or that call yields
     * null, it returns the current time in the device default zone, so callers never get null.
     */
    fun getEndTimeOrNow(): Calendar {
        endTime?.let { endTime ->
            endTime.withTenantTimeZone()?.let { return it }
        }
        return Calendar.getInstance()
    }

    /**
     * Same fallback as getEndTimeOrNow, applied to startTime.
     */
    fun getStartTimeOrNow(): Calendar {
        startTime?.let { startTime ->
            startTime.withTenantTimeZone()?.let { return it }
        }
        return Calendar.getInstance()
    }

    /**
     * True when the end time is strictly before the instant that startOfToday() gives for the
     * current calendar. With no end time, the current moment is compared against that instant
     * instead.
     */
    fun getHasStarted(): Boolean {
        return getEndTimeOrNow().time.before((Calendar.getInstance()).startOfToday().time)
    }

    override fun describeContents(): Int {
        // Zero means the written contents carry no file descriptors.
        return 0
    }

    /**
     * The order of writes here is the wire format, and createFromParcel reads the same sequence.
     * Adding, removing or reordering a write needs the matching change there, or every later field
     * is read from the wrong position.
     */
    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.run {
            writeString(id)
            writeString(name)
            writeInt(maxOccupancy)
            writeLong(feeCents)
            writeString(keychainId)
            writeInt(virtualKeyCount)
            writeString(instructions)
            writeSerializable(startTime)
            writeSerializable(endTime)
            // A 1 or 0 flag precedes the nested schedule so the reader knows whether to call the
            // schedule's CREATOR.
            if (keySchedule == null) {
                writeInt(0)
            } else {
                writeInt(1)
                keySchedule?.writeToParcel(this, flags)
            }
            // The enum is stored by its name; the reader's valueOf throws if that name matches no
            // constant.
            writeString(reservationStatus.name)
            writeString(amenitySpaceName)
            if (policies == null) {
                writeInt(0)
            } else {
                writeInt(1)
                // The count follows the flag, then each policy. For example, two policies write 1,
                // 2, policy, policy.
                writeInt(policies.size)
                for (policy in policies) {
                    policy.writeToParcel(this, flags)
                }
            }
            if (rateType == null) {
                writeInt(0)
            } else {
                writeInt(1)
                writeString(rateType.name)
            }
            writeLong(feeCentsPerUnit)
            // The Boolean travels as an Int: 1 for true, 0 for false.
            writeInt(if (isOverriddenFee) 1 else 0)
            writeLong(paidFeeAmountCents)
            writeLong(unpaidFeeAmountCents)

            if (payments == null) {
                writeInt(0)
            } else {
                writeInt(1)
                writeInt(payments.size)
                for (record in payments) {
                    // Each record writes itself inline. BmxPaymentRecord.CREATOR must consume
                    // exactly what it writes, or the trailing description is read from the wrong
                    // position.
                    record.writeToParcel(dest, flags)
                }
            }
            writeString(reservationDetailRequestedDescription)
        }
    }

    class BmxReservationCreator : Parcelable.Creator<BmxReservation> {
        override fun createFromParcel(parcel: Parcel): BmxReservation {
            // id and name are non-null properties, so a null here means a malformed parcel, and !!
            // throws.
            val id = parcel.readString()!!
            val name = parcel.readString()!!
            val maxOccupancy = parcel.readInt()
            val feeCents = parcel.readLong()
            val keychainId = parcel.readString()
            val virtualKeyCount = parcel.readInt()
            val instructions = parcel.readString()
            // The nullable cast accepts the null that writeSerializable stores for a missing start
            // or end time.
            val startTime = parcel.readSerializable() as Calendar?
            val endTime = parcel.readSerializable() as Calendar?
            val keySchedule =
                if (parcel.readInt() == 0) {
                    null
                } else {
                    ApiReservationKeySchedule.CREATOR.createFromParcel(parcel)
                }

            // valueOf throws IllegalArgumentException for a name that matches no ReservationStatus
            // constant.
            val reservationStatus = ReservationStatus.valueOf(parcel.readString()!!)

            val amenitySpaceName = parcel.readString()

            val policies =
                if (parcel.readInt() == 0) {
                    null
                } else {
                    // Reads the count written after the flag and preallocates a list of that
                    // capacity, then reads the items in order. A size of 3 consumes three
                    // policies.
                    val size = parcel.readInt()
                    (0..< size).mapTo(ArrayList(size)) {
                        BmxPolicyPdf.CREATOR.createFromParcel(parcel)
                    }
                }

            val rateType =
                if (parcel.readInt() == 0) {
                    null
                } else {
                    BmxAmenitySpace.RateType.valueOf(parcel.readString()!!)
                }

            val feeCentsPerUnit = parcel.readLong()

            // Any non-zero Int reads as true, which matches the 1/0 encoding on the write side.
            val isOverriddenFee = parcel.readInt() != 0
            val paidFeeAmountCents = parcel.readLong()
            val unpaidFeeAmountCents = parcel.readLong()

            val payments =
                if (parcel.readInt() == 0) {
                    null
                } else {
                    val size = parcel.readInt()
                    (0..<size).mapTo(ArrayList(size)) {
                        BmxPaymentRecord.CREATOR.createFromParcel(parcel)
                    }
                }

            // This is the last field on both sides; anything added later must go after it in both
            // methods to keep them aligned.
            val reservationDetailRequestedDescription= parcel.readString()

            return BmxReservation(
                id = id,
                name = name,
                maxOccupancy = maxOccupancy,
                feeCents = feeCents,
                keychainId = keychainId,
                virtualKeyCount = virtualKeyCount,
                instructions = instructions,
                startTime = startTime,
                endTime = endTime,
                keySchedule = keySchedule,
                reservationStatus = reservationStatus,
                amenitySpaceName = amenitySpaceName,
                policies = policies,
                rateType = rateType,
                feeCentsPerUnit = feeCentsPerUnit,
                isOverriddenFee = isOverriddenFee,
                paidFeeAmountCents = paidFeeAmountCents,
                unpaidFeeAmountCents = unpaidFeeAmountCents,
                payments = payments,
                reservationDetailRequestedDescription = reservationDetailRequestedDescription
            )
        }

        override fun newArray(size: Int): Array<BmxReservation?> {
            // Supplies a typed array of the requested size with every element null.
            return arrayOfNulls(size)
        }
    }
}
