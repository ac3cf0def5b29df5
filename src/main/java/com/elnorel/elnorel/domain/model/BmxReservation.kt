/*
 * BmxReservation holds one reservation's booking, fee, key-schedule and payment data, derives time
 * and status flags from it, orders reservations by start time, and flattens itself to an Android
 * Parcel. writeToParcel and ReservationCreator.createFromParcel share one fixed field order, so
 * the reader must consume exactly what the writer produced. Each nullable nested value is preceded
 * by an int flag (0 for null, 1 for present), and each list also carries its size. The CREATOR
 * companion field is how Parcel finds the creator when it rebuilds an instance.
 */
package com.elnorel.elnorel.domain.model

import android.os.Parcel
import android.os.Parcelable

import com.elnorel.elnorel.api.model.ApiReservationKeySchedule
import com.elnorel.elnorel.data.repositories.models.BmxPaymentRecord
import com.elnorel.elnorel.ui.common.adapters.lists.ListItem
import com.elnorel.elnorel.utils.DateFormatter
import datetime.CalendarCopier

import java.util.ArrayList
import java.util.Calendar

data class BmxReservation(
        val id: String,
        val name: String,
        val maxOccupancy: Int,
        val feeCents: Long,
        val keychainId: String?,
        val virtualKeyCount: Int,
        var instructions: String?,
        val startTime: Calendar?,
        val endTime: Calendar?,
        var keySchedule: ApiReservationKeySchedule?,
        val reservationStatus: ReservationStatus,
        var amenitySpaceName: String?,
        val policies: List<BmxPolicyPdf>?,
        val rateType: BmxAmenitySpace.RateType?,
        val feeCentsPerUnit: Long,
        val isOverriddenFee: Boolean,
        val paidFeeAmountCents: Long,
        val unpaidFeeAmountCents: Long,
        val payments: List<BmxPaymentRecord>?,
        val reservationDetailRequestedDescription: String?
) : Parcelable, Comparable<BmxReservation>, ListItem {

    /**
     * Without an end time, getEndTimeCopy yields the current Calendar, so a missing end time is
     * compared as roughly now against DateFormatter.currentDate().
     */
    val isPast: Boolean
        get() = getEndTimeCopy().time.before(DateFormatter.currentDate())

    /**
     * A REQUESTED reservation whose end time has already passed is not treated as pending.
     */
    val isPendingApproval: Boolean
        get() = !isPast && reservationStatus == ReservationStatus.REQUESTED

    /**
     * Only these two statuses count; REQUESTED and every other status are inactive regardless of
     * time.
     */
    val isActive: Boolean
        get() = reservationStatus == ReservationStatus.SCHEDULED
                || reservationStatus == ReservationStatus.IN_PROGRESS

    /** Copy of the end time, or the current time when no copy is available. */
    fun getEndTimeCopy(): Calendar = endTime?.let {
        CalendarCopier.copy(it)
    } ?: Calendar.getInstance()

    /** Copy of the start time, or the current time when no copy is available. */
    fun getStartTimeCopy(): Calendar = startTime?.let {
        CalendarCopier.copy(it)
    } ?: Calendar.getInstance()

    /**
     * Reservations without a start time sort after those with one and compare equal to each other.
     */
    override fun compareTo(other: BmxReservation) = when {
        startTime == null && other.startTime == null -> 0
        startTime == null -> 1
        // Example: start times [null, 10:00, 9:00] sort to [9:00, 10:00, null].
        other.startTime == null -> -1
        else -> startTime.compareTo(other.startTime)
    }

    /**
     * Returning 0 declares that the parcel carries no file descriptors.
     */
    override fun describeContents() = 0

    /**
     * Every write here has a matching read at the same position in createFromParcel, so any added
     * or reordered field must change both places together.
     */
    override fun writeToParcel(out: Parcel, flags: Int) {
        out.writeString(id)
        out.writeString(name)
        out.writeInt(maxOccupancy)
        out.writeLong(feeCents)
        out.writeString(keychainId)
        out.writeInt(virtualKeyCount)
        out.writeString(instructions)
        // Calendars travel as Serializable objects, and a null start or end time is written as
        // null and read back as null.
        out.writeSerializable(startTime)
        out.writeSerializable(endTime)
        // The presence flag comes first, and then the schedule's own fields are written inline for
        // ApiReservationKeySchedule.CREATOR to read.
        if (keySchedule == null) { out.writeInt(0) }
        else {
            out.writeInt(1)
            keySchedule!!.writeToParcel(out, flags)
        }
        // The status is stored by enum name, and the reader's valueOf throws
        // IllegalArgumentException for a name it does not know.
        out.writeString(reservationStatus.name)
        out.writeString(amenitySpaceName)
        if (policies == null) { out.writeInt(0) }
        else {
            out.writeInt(1)
            // Example: two policies write 1, then 2, then both policy bodies, while null policies
            // write only 0.
            out.writeInt(policies.size)
            for (policy in policies) policy.writeToParcel(out, flags)
        }
        if (rateType == null) { out.writeInt(0) }
        else {
            out.writeInt(1)
            out.writeString(rateType.name)
        }
        out.writeLong(feeCentsPerUnit)
        // The Boolean is stored as 1 or 0, and the reader treats any non-zero value as true.
        out.writeInt(if (isOverriddenFee) 1 else 0)
        out.writeLong(paidFeeAmountCents)
        out.writeLong(unpaidFeeAmountCents)
        if (payments == null) { out.writeInt(0) }
        else {
            out.writeInt(1)
            out.writeInt(payments.size)
            for (payment in payments) payment.writeToParcel(out, flags)
        }
        out.writeString(reservationDetailRequestedDescription)
    }

    class ReservationCreator : Parcelable.Creator<BmxReservation> {
        /**
         * The !! on id, name and status holds because the writer always writes those non-null
         * values.
         */
        override fun createFromParcel(source: Parcel): BmxReservation {
            return BmxReservation(
                    source.readString()!!,
                    source.readString()!!,
                    source.readInt(),
                    source.readLong(),
                    source.readString(),
                    source.readInt(),
                    source.readString(),
                    source.readSerializable() as Calendar?,
                    source.readSerializable() as Calendar?,
                    if (source.readInt() == 0) null else ApiReservationKeySchedule.CREATOR.createFromParcel(source),
                    ReservationStatus.valueOf(source.readString()!!),
                    source.readString(),
                    if (source.readInt() == 0) null else source.readInt().let { size ->
                        ArrayList<BmxPolicyPdf>(size).apply {
                            // Policies are read back in written order into a list presized to the
                            // stored count.
                            repeat(size) { add(BmxPolicyPdf.CREATOR.createFromParcel(source)) }
                        }
                    },
                    if (source.readInt() == 0) null else BmxAmenitySpace.RateType.valueOf(source.readString()!!),
                    source.readLong(),
                    source.readInt() != 0,
                    source.readLong(),
                    source.readLong(),
                    if (source.readInt() == 0) null else source.readInt().let { size ->
                        ArrayList<BmxPaymentRecord>(size).apply {
                            repeat(size) { add(BmxPaymentRecord.CREATOR.createFromParcel(source)) }
                        }
                    },
                    source.readString()
            )
        }

        override fun newArray(size: Int) = arrayOfNulls<BmxReservation>(size)
    }

    companion object {
        @JvmField val CREATOR: Parcelable.Creator<BmxReservation> = ReservationCreator()
    }
}
