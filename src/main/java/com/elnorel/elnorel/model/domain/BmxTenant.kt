/*
 * Holds a tenant's identity, optional unit and building, codes, messages and feature flags, and
 * exposes a time zone and an active check derived from them. writeToParcel and createFromParcel
 * must keep the same field order. Nested unit and building values are preceded by a 0/1 presence
 * marker, and booleans travel as ints through the private helpers at the end of the file.
 * withNotificationPreference returns a changed copy instead of mutating the tenant.
 */
package com.elnorel.elnorel.model.domain

import android.os.Parcel
import android.os.Parcelable
import app.gql.fragments.TenantFragment
import java.util.Calendar
import java.util.GregorianCalendar
import java.util.TimeZone

data class BmxTenant(
    val id: String,
    val firstName: String,
    val lastName: String,
    val name: String,
    val inactiveAfter: GregorianCalendar? = null,
    val unit: BmxUnit? = null,
    val building: BmxBuilding? = null,
    val pinCode: String? = null,
    val legacyPinCode: String?,
    val awayMessage: String?,
    val notificationPreference: TenantFragment.NotificationPreference?,
    val deliveryPassEnabled: Boolean,
    val geofenceEnabled: Boolean,
    val virtualKeyEnabled: Boolean,
    val virtualFobEntryEnabled: Boolean,
    val maintenanceRequestsEnabled: Boolean,
) : Parcelable {
    @Suppress("NewApi")
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        with(parcel) {
            writeString(id)
            writeString(firstName)
            writeString(lastName)
            writeString(name)
            writeSerializable(inactiveAfter)

            // The reader checks this 0/1 marker before calling BmxUnit.createFromParcel, so a null
            // unit writes nothing after the marker.
            if (unit == null) {
                writeInt(0)
            } else {
                writeInt(1)
                unit.writeToParcel(parcel, flags)
            }

            if (building == null) {
                writeInt(0)
            } else {
                writeInt(1)
                building.writeToParcel(parcel, flags)
            }

            writeString(pinCode)
            writeString(legacyPinCode)
            writeString(awayMessage)
            // writeValue tags the value with its type, so the read side uses readValue with a
            // class loader instead of a plain string read.
            writeValue(notificationPreference)
            // The five flags are written in this order and read back positionally, so adding or
            // reordering one means changing both sides.
            writeInt(deliveryPassEnabled.boolToInt())
            writeInt(geofenceEnabled.boolToInt())
            writeInt(virtualKeyEnabled.boolToInt())
            writeInt(virtualFobEntryEnabled.boolToInt())
            writeInt(maintenanceRequestsEnabled.boolToInt())
        }
    }

    override fun describeContents(): Int = 0

    fun withNotificationPreference(notificationPreference: TenantFragment.NotificationPreference?): BmxTenant {
        // Only the preference changes; every other field, including the nested unit and building,
        // is carried over by the data-class copy.
        return this.copy(notificationPreference = notificationPreference)
    }

    /** The building's zone; timeZone2 is the name some callers read it under. */
    val timeZone2: TimeZone get() = timeZone

    /**
     * If there is no building or its zone is null, the device default id is used.
     * TimeZone.getTimeZone falls back to GMT for an id it does not recognise.
     */
    val timeZone: TimeZone get() {
        val tzId = building?.timeZone ?: TimeZone.getDefault().id
        return TimeZone.getTimeZone(tzId)
    }

    val isActive: Boolean
        get() {
            // Only the inactive-after limit is checked; without one the tenant is always active
            return inactiveAfter?.timeInMillis?.let { inactiveAfter ->
                Calendar.getInstance().timeInMillis <= inactiveAfter
            } ?: true
        }

    companion object CREATOR : Parcelable.Creator<BmxTenant> {
        override fun createFromParcel(parcel: Parcel): BmxTenant {
            // The four names are written from non-null fields, so the !! reads hold only while the
            // field order matches writeToParcel.
            return BmxTenant(
                parcel.readString()!!,
                parcel.readString()!!,
                parcel.readString()!!,
                parcel.readString()!!,
                parcel.readSerializable() as GregorianCalendar?,
                if (parcel.readInt() == 0) {
                    null
                } else {
                    BmxUnit.createFromParcel(parcel)
                },
                if (parcel.readInt() == 0) {
                    null
                } else {
                    BmxBuilding.createFromParcel(parcel)
                },
                parcel.readString(),
                parcel.readString(),
                parcel.readString(),
                parcel.readValue(
                    BmxTenant::class.java.classLoader
                ) as TenantFragment.NotificationPreference?,
                parcel.readInt().intToBool(),
                parcel.readInt().intToBool(),
                parcel.readInt().intToBool(),
                parcel.readInt().intToBool(),
                parcel.readInt().intToBool()
            )
        }

        override fun newArray(size: Int): Array<BmxTenant?> {
            return arrayOfNulls(size)
        }
    }
}

/** A flag as the parcel writes it: 1 for true, 0 for false. */
private fun Boolean.boolToInt(): Int = if (this) 1 else 0

/** A flag as the parcel gives it back: any value other than 0 is true. */
private fun Int.intToBool(): Boolean = this != 0
