package com.elnorel.elnorel.domain.model

import android.os.Parcel
import android.os.Parcelable
import com.elnorel.elnorel.ui.common.adapters.lists.ListItem
import java.util.ArrayList

/**
 * # [BmxAmenitySpace]
 * A space within an Amenity that can be reserved.
 *
 * @param unitId                                    The id of the unit that the Amenity Space belongs to.
 * @param amenitySpaceId                            The id of the Amenity Space.
 * @param name                                      The name of the Amenity Space.
 * @param maxReservationDurationMillis              The maximum length of a reservation of this
 *                                                  Amenity Space, in milliseconds.
 * @param rateType                                  Whether the specified [reservationFeeCents] is an
 *                                                  hourly rate or a daily rate.
 * @param maxOccupancy                              The max number of guests that the Amenity Space can
 *                                                  accommodate.
 * @param instructions                              Additional instructions for booking this Amenity Space.
 * @param reservationFeeCents                       The reservation fee, in cents.
 * @param reservationsEnabled                       True if the Amenity Space is enabled for reservations
 *                                                  and false otherwise.
 * @param imageSet                                  The images associated with this Amenity Space.
 * @param description                               A description of the Amenity Space.
 * @param schedulingIncrement                       The increment in which reservations can be scheduled.
 * @param minimumLeadTime                           The minimum time in advance that a reservation can
 *                                                  be created for.
 * @param maximumLeadTime                           The maximum time in advance that a reservation can
 *                                                  be created for.
 * @param policies                                  The policies associated with this Amenity Space.
 * @param timeRestrictions                          The time restrictions for reserving this Amenity Space.
 * @param reservationApprovalRequired               True if a reservation of this Amenity Space requires
 *                                                  approval.
 * @param reservationApprovalSubmissionMessage      The message for a reservation submitted for approval.
 */
class BmxAmenitySpace(
    private val unitId: String? = null,
    val amenitySpaceId: String? = null,
    val name: String? = null,
    val maxReservationDurationMillis: Long = 0L,
    val rateType: RateType,
    val maxOccupancy: Int = 0,
    private val instructions: String? = null,
    val reservationFeeCents: Int = 0,
    val reservationsEnabled: Boolean,
    val imageSet: BmxImageSet,
    val description: String,
    val schedulingIncrement: Int,
    val minimumLeadTime: Int,
    val maximumLeadTime: Int,
    val policies: List<BmxPolicyPdf>?,
    val timeRestrictions: List<BmxPanelTimeRestrictions>?,
    val reservationApprovalRequired: Boolean = false,
    val reservationApprovalSubmissionMessage: String? = null
) : Parcelable, ListItem {

    /**
     * RateType enum to be used for the [BmxAmenitySpace.rateType] property.
     */
    enum class RateType(val type: String) {

        /**
         * Indicates that the amount of money specified in [BmxAmenitySpace.reservationFeeCents]
         * is an hourly rate.
         */
        PER_HOUR("per_hour"),

        /**
         * Indicates that the amount of money specified in [BmxAmenitySpace.reservationFeeCents]
         * is a daily rate.
         */
        PER_DAY("per_day")
    }

    override fun describeContents(): Int = 0

    /**
     * Covers all eighteen fields, including the private unitId and instructions. Any field added
     * here must also go into hashCode.
     */
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is BmxAmenitySpace) return false

        if (unitId != other.unitId) return false
        if (amenitySpaceId != other.amenitySpaceId) return false
        if (name != other.name) return false
        if (maxReservationDurationMillis != other.maxReservationDurationMillis) return false
        if (rateType != other.rateType) return false
        if (maxOccupancy != other.maxOccupancy) return false
        if (instructions != other.instructions) return false
        if (reservationFeeCents != other.reservationFeeCents) return false
        if (reservationsEnabled != other.reservationsEnabled) return false
        if (imageSet != other.imageSet) return false
        if (description != other.description) return false
        if (schedulingIncrement != other.schedulingIncrement) return false
        if (minimumLeadTime != other.minimumLeadTime) return false
        if (maximumLeadTime != other.maximumLeadTime) return false
        if (policies != other.policies) return false
        if (timeRestrictions != other.timeRestrictions) return false
        if (reservationApprovalRequired != other.reservationApprovalRequired) return false
        if (reservationApprovalSubmissionMessage != other.reservationApprovalSubmissionMessage) return false

        return true
    }

    /**
     * Folds fields in declaration order with multiplier 31 and null as 0. Booleans add 1 or 0 to
     * match equals.
     */
    override fun hashCode(): Int {
        var result = unitId?.hashCode() ?: 0
        result = 31 * result + (amenitySpaceId?.hashCode() ?: 0)
        result = 31 * result + (name?.hashCode() ?: 0)
        result = 31 * result + maxReservationDurationMillis.hashCode()
        result = 31 * result + rateType.hashCode()
        result = 31 * result + maxOccupancy.hashCode()
        result = 31 * result + (instructions?.hashCode() ?: 0)
        result = 31 * result + reservationFeeCents.hashCode()
        result = 31 * result + (if (reservationsEnabled) 1 else 0)
        result = 31 * result + imageSet.hashCode()
        result = 31 * result + description.hashCode()
        result = 31 * result + schedulingIncrement.hashCode()
        result = 31 * result + minimumLeadTime.hashCode()
        result = 31 * result + maximumLeadTime.hashCode()
        result = 31 * result + (policies?.hashCode() ?: 0)
        result = 31 * result + (timeRestrictions?.hashCode() ?: 0)
        result = 31 * result + (if (reservationApprovalRequired) 1 else 0)
        result = 31 * result + (reservationApprovalSubmissionMessage?.hashCode() ?: 0)
        return result
    }

    override fun toString(): String {
        return "BmxAmenitySpace(unitId=$unitId, amenitySpaceId=$amenitySpaceId, name=$name, maxReservationDurationMillis=$maxReservationDurationMillis, rateType=$rateType, maxOccupancy=$maxOccupancy, instructions=$instructions, reservationFeeCents=$reservationFeeCents, isReservationsEnabled=$reservationsEnabled, imageSet=$imageSet, description=$description, schedulingIncrement=$schedulingIncrement, minimumLeadTime=$minimumLeadTime, maximumLeadTime=$maximumLeadTime, policies=$policies, timeRestrictions=$timeRestrictions, reservationApprovalRequired=$reservationApprovalRequired, reservationApprovalSubmissionMessage=$reservationApprovalSubmissionMessage)"
    }

    /**
     * Every write must mirror the positional reads in createFromParcel. imageSet, policies and
     * timeRestrictions write their own fields inline, so their read/write pairs must also stay
     * symmetric.
     */
    override fun writeToParcel(out: Parcel, flags: Int) {
        out.apply {
            writeString(unitId)
            writeString(amenitySpaceId)
            writeString(name)
            writeLong(maxReservationDurationMillis)
            // Stored by constant name, for example "PER_HOUR" rather than "per_hour", because
            // restore goes through RateType.valueOf.
            writeString(rateType.name)
            writeInt(maxOccupancy)
            writeString(instructions)
            writeInt(reservationFeeCents)
            writeInt(if (reservationsEnabled) 1 else 0)
            imageSet.writeToParcel(out, flags)
            writeString(description)
            writeInt(schedulingIncrement)
            writeInt(minimumLeadTime)
            writeInt(maximumLeadTime)
            // A list is written as a presence flag, then its size, then each element. Null gives
            // 0, an empty list gives 1, 0, and two policies give 1, 2 and both policies. This
            // keeps null and empty distinct.
            if (policies == null) {
                writeInt(0)
            } else {
                writeInt(1)
                writeInt(policies.size)
                policies.forEach { it.writeToParcel(out, flags) }
            }
            if (timeRestrictions == null) {
                writeInt(0)
            } else {
                writeInt(1)
                writeInt(timeRestrictions.size)
                timeRestrictions.forEach { it.writeToParcel(out, flags) }
            }
            // This and the message come after both list blocks, so they are read only once every
            // list element has been consumed.
            writeInt(if (reservationApprovalRequired) 1 else 0)
            writeString(reservationApprovalSubmissionMessage)
        }
    }

    companion object CREATOR : Parcelable.Creator<BmxAmenitySpace> {
        override fun createFromParcel(parcel: Parcel): BmxAmenitySpace {
            // Arguments are read in exactly the order writeToParcel writes them. RateType.valueOf
            // throws IllegalArgumentException for a name with no constant. description uses !!
            // because it is always written non-null.
            return BmxAmenitySpace(
                parcel.readString(),
                parcel.readString(),
                parcel.readString(),
                parcel.readLong(),
                RateType.valueOf(parcel.readString()!!),
                parcel.readInt(),
                parcel.readString(),
                parcel.readInt(),
                parcel.readInt() != 0,
                BmxImageSet.CREATOR.createFromParcel(parcel),
                parcel.readString()!!,
                parcel.readInt(),
                parcel.readInt(),
                parcel.readInt(),
                if (parcel.readInt() == 0) {
                    null
                } else {
                    // The count is the size written right after the presence flag. It presizes the
                    // list, and the loop consumes exactly that many elements.
                    val count = parcel.readInt()
                    val policies = ArrayList<BmxPolicyPdf>(count)
                    for (i in 0 until count) {
                        policies.add(BmxPolicyPdf.CREATOR.createFromParcel(parcel))
                    }
                    policies
                },
                if (parcel.readInt() == 0) {
                    null
                } else {
                    // Same flag, size and elements layout as policies. A wrong count would
                    // misalign the two fields that follow.
                    val count = parcel.readInt()
                    val timeRestrictions = ArrayList<BmxPanelTimeRestrictions>(count)
                    for (i in 0 until count) {
                        timeRestrictions.add(BmxPanelTimeRestrictions.CREATOR.createFromParcel(parcel))
                    }
                    timeRestrictions
                },
                parcel.readInt() != 0,
                parcel.readString()
            )
        }

        override fun newArray(size: Int): Array<BmxAmenitySpace?> {
            return arrayOfNulls(size)
        }
    }
}
