/*
 * Describes a reservable amenity space: its ids and name, pricing and occupancy limits, lead-time
 * and increment settings, images, policy PDFs, time restrictions and approval rules. It can be
 * sent as a Parcelable and also implements AccessSchedule2. writeToParcel lays the eighteen fields
 * into the parcel in a fixed order, and AmenitySpaceCreator reads them back positionally in that
 * exact order. The nested image set, policies and time restrictions are written and read through
 * their own parcel methods. equals and hashCode cover all eighteen fields, so two spaces compare
 * equal only when every setting and every nested list matches.
 */
package com.elnorel.elnorel.model.domain

import android.os.Parcel
import android.os.Parcelable

import widgets.AccessSchedule2

/**
 * Only the ids, name, instructions and approval message may be null. The count and money fields
 * default to 0, and the approval flag defaults to false when not given.
 */
class BmxAmenitySpace(
    val unitId: String? = null,
    val amenitySpaceId: String? = null,
    val name: String? = null,
    val maxReservationDurationMillis: Long = 0L,
    val rateType: RateType,
    val maxOccupancy: Int = 0,
    val instructions: String? = null,
    val reservationFeeCents: Int = 0,
    val isReservationsEnabled: Boolean,
    val imageSet: BmxImageSet,
    val description: String,
    val schedulingIncrement: Int,
    val minimumLeadTime: Int,
    val maximumLeadTime: Int,
    val policies: List<BmxPolicyPdf>?,
    val timeRestrictions: List<BmxPanelTimeRestrictions>?,
    val reservationApprovalRequired: Boolean = false,
    val reservationApprovalSubmissionMessage: String? = null,
): Parcelable, AccessSchedule2 {

    /**
     * The list fields are compared with List equality, element by element. A null list and an
     * empty list are therefore unequal. imageSet, policies and timeRestrictions rely on the equals
     * of their own types.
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
        if (isReservationsEnabled != other.isReservationsEnabled) return false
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
     * Hashes the fields in the same order equals checks them. Int fields are added directly, and
     * nullable fields contribute 0 when null. For example, with unitId null the running value
     * starts at 0. A non-null amenitySpaceId then makes it 31 * 0 + amenitySpaceId.hashCode().
     */
    override fun hashCode(): Int {
        var result = unitId?.hashCode() ?: 0
        result = 31 * result + (amenitySpaceId?.hashCode() ?: 0)
        result = 31 * result + (name?.hashCode() ?: 0)
        result = 31 * result + maxReservationDurationMillis.hashCode()
        result = 31 * result + rateType.hashCode()
        result = 31 * result + maxOccupancy
        result = 31 * result + (instructions?.hashCode() ?: 0)
        result = 31 * result + reservationFeeCents
        result = 31 * result + isReservationsEnabled.hashCode()
        result = 31 * result + imageSet.hashCode()
        result = 31 * result + description.hashCode()
        result = 31 * result + schedulingIncrement
        result = 31 * result + minimumLeadTime
        result = 31 * result + maximumLeadTime
        result = 31 * result + (policies?.hashCode() ?: 0)
        result = 31 * result + (timeRestrictions?.hashCode() ?: 0)
        result = 31 * result + reservationApprovalRequired.hashCode()
        result = 31 * result + (reservationApprovalSubmissionMessage?.hashCode() ?: 0)
        return result
    }

    override fun toString(): String {
        return "BmxAmenitySpace(" +
                "unitId=$unitId, " +
                "amenitySpaceId=$amenitySpaceId, " +
                "name=$name, " +
                "maxReservationDurationMillis=$maxReservationDurationMillis, " +
                "rateType=$rateType, " +
                "maxOccupancy=$maxOccupancy, " +
                "instructions=$instructions, " +
                "reservationFeeCents=$reservationFeeCents, " +
                "isReservationsEnabled=$isReservationsEnabled, " +
                "imageSet=$imageSet, " +
                "description=$description, " +
                "schedulingIncrement=$schedulingIncrement, " +
                "minimumLeadTime=$minimumLeadTime, " +
                "maximumLeadTime=$maximumLeadTime, " +
                "policies=$policies, " +
                "timeRestrictions=$timeRestrictions, " +
                "reservationApprovalRequired=$reservationApprovalRequired, " +
                "reservationApprovalSubmissionMessage=$reservationApprovalSubmissionMessage" +
                ")"
    }

    /**
     * type holds the lowercase form, but parceling stores the constant name instead. Renaming a
     * constant would therefore break reading of parcels written under the old name.
     */
    enum class RateType(val type: String) {
        PER_HOUR("per_hour"),
        PER_DAY("per_day"),
    }

    override fun describeContents(): Int = 0

    override fun writeToParcel(dest: Parcel, flags: Int) {
        with(dest) {
            writeString(unitId)
            writeString(amenitySpaceId)
            writeString(name)
            writeLong(maxReservationDurationMillis)
            // Writes the enum constant name, for example "PER_HOUR", rather than type. This
            // matches RateType.valueOf in createFromParcel.
            writeString(rateType.name)
            writeInt(maxOccupancy)
            writeString(instructions)
            writeInt(reservationFeeCents)
            // Booleans travel as 1 or 0. The reader treats any non-zero int as true.
            writeInt(if (isReservationsEnabled) 1 else 0)
            // The image set is written inline at this position. The reader calls
            // BmxImageSet.CREATOR at the same position, so both sides must keep it between
            // isReservationsEnabled and description.
            imageSet.writeToParcel(dest, flags)
            writeString(description)
            writeInt(schedulingIncrement)
            writeInt(minimumLeadTime)
            writeInt(maximumLeadTime)
            // A nullable list is written as a presence flag, then its size, then each element. For
            // example, null writes just 0, two policies write 1, 2 and then two policy records,
            // and an empty list writes 1, 0. An empty list therefore comes back empty rather than
            // null.
            if (policies == null) {
                writeInt(0)
            } else {
                writeInt(1)
                writeInt(policies.size)
                policies.forEach { it.writeToParcel(dest, flags) }
            }
            if (timeRestrictions == null) {
                writeInt(0)
            } else {
                writeInt(1)
                writeInt(timeRestrictions.size)
                timeRestrictions.forEach { it.writeToParcel(dest, flags) }
            }
            writeInt(if (reservationApprovalRequired) 1 else 0)
            writeString(reservationApprovalSubmissionMessage)
        }
    }

    class AmenitySpaceCreator: Parcelable.Creator<BmxAmenitySpace> {
        override fun createFromParcel(source: Parcel): BmxAmenitySpace {
            with(source) {
                val unitId: String? = readString()
                val amenitySpaceId: String? = readString()
                val name: String? = readString()
                val maxReservationDurationMillis: Long = readLong()
                // valueOf throws IllegalArgumentException when the name matches no constant. The
                // non-null assertion throws when the slot held null. Neither happens for a parcel
                // produced by writeToParcel.
                val rateType: RateType = RateType.valueOf(readString()!!)
                val maxOccupancy: Int = readInt()
                val instructions: String? = readString()
                val reservationFeeCents: Int = readInt()
                val isReservationsEnabled: Boolean = readInt() != 0
                val imageSet: BmxImageSet = BmxImageSet.CREATOR.createFromParcel(source)
                // description is non-nullable in the constructor, so the writer never stores null
                // in this slot.
                val description: String = readString()!!
                val schedulingIncrement: Int = readInt()
                val minimumLeadTime: Int = readInt()
                val maximumLeadTime: Int = readInt()
                // Mirrors the writer. A 0 flag means null, otherwise the next int is the element
                // count. That count is also used as the list's initial capacity before the
                // elements are read in order.
                val policies: List<BmxPolicyPdf>? =
                    if (readInt() == 0) null else {
                        val count = readInt()
                        ArrayList<BmxPolicyPdf>(count).apply {
                            for(i in 0 until count) add(BmxPolicyPdf.CREATOR.createFromParcel(source))
                        }
                    }
                val timeRestrictions: List<BmxPanelTimeRestrictions>? =
                    if (readInt() == 0) null else {
                        val count = readInt()
                        ArrayList<BmxPanelTimeRestrictions>(count).apply {
                            for(i in 0 until count) add(BmxPanelTimeRestrictions.CREATOR.createFromParcel(source))
                        }
                    }
                // Read after both lists, because the writer places the approval flag and message
                // last.
                val reservationApprovalRequired: Boolean = readInt() != 0
                val reservationApprovalSubmissionMessage: String? = readString()

                return BmxAmenitySpace(
                    unitId,
                    amenitySpaceId,
                    name,
                    maxReservationDurationMillis,
                    rateType,
                    maxOccupancy,
                    instructions,
                    reservationFeeCents,
                    isReservationsEnabled,
                    imageSet,
                    description,
                    schedulingIncrement,
                    minimumLeadTime,
                    maximumLeadTime,
                    policies,
                    timeRestrictions,
                    reservationApprovalRequired,
                    reservationApprovalSubmissionMessage,
                )
            }
        }

        /**
         * Returns an array of the requested size with every slot null, for the parcel framework to
         * fill.
         */
        override fun newArray(size: Int): Array<BmxAmenitySpace?> = arrayOfNulls(size)
    }

    companion object {
        /**
         * Exposed as a static field so the Android Parcelable machinery can find the creator when
         * rebuilding instances.
         */
        @JvmField
        val CREATOR = AmenitySpaceCreator()
    }
}
