/*
 * Holds a from/to pair and a set of weekdays. It writes them to a Parcel as two strings, a count
 * and then one enum name per weekday, and rebuilds the set in that same order.
 */
package com.elnorel.elnorel.model.domain

import android.os.Parcel
import android.os.Parcelable
import java.util.LinkedHashSet

data class BmxTimeRestriction(
    val from: String,
    val to: String,
    val weekdays: MutableSet<BmxWeekday>
) : Parcelable {
    override fun describeContents(): Int = 0

    override fun writeToParcel(parcel: Parcel, flags: Int) = with(parcel) {
        writeString(from)
        writeString(to)
        // The count goes first so the reader knows how many names to read. An empty set writes 0
        // and no names.
        writeInt(weekdays.size)
        weekdays.forEach {
            writeString(it.name)
        }
    }

    companion object CREATOR : Parcelable.Creator<BmxTimeRestriction> {
        override fun createFromParcel(parcel: Parcel): BmxTimeRestriction = parcel.run {
            return BmxTimeRestriction(
                readString()!!, // from
                readString()!!, // to
                readInt().let { size ->
                    LinkedHashSet<BmxWeekday>(size).also { set ->
                        for (i in 0 until size) {
                            set.add(BmxWeekday.valueOf(readString()!!))
                        }
                    }
                }
            )
        }

        override fun newArray(size: Int): Array<BmxTimeRestriction?> {
            return arrayOfNulls(size)
        }
    }
}
