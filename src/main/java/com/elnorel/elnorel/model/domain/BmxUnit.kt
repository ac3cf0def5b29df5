package com.elnorel.elnorel.model.domain

import android.os.Parcel
import android.os.Parcelable
import com.elnorel.elnorel.ElnoRelApplication
import com.elnorel.elnorel.R

data class BmxUnit(
    val id: String,
    val label: String
) : Parcelable {

    /**
     * The label may be bare or may already include context.
     * Add the context if the label lacks it.
     */
    fun getDisplayLabel(): String {
        // Any Unicode letter counts. For example, "4B" has 1 letter and gets the unit text
        // prepended, while "Penthouse" has 9 and is shown unchanged.
        val letterCount = label.count { it.isLetter() }

        // if the label contains less than 3 letters, prepend the contextual unit text
        return if (letterCount < 3) {
            "${ElnoRelApplication.getAppResources().getString(R.string.home_fragment_unit)} $label"
        } else {
            label
        }
    }

    companion object CREATOR : Parcelable.Creator<BmxUnit> {
        override fun createFromParcel(parcel: Parcel): BmxUnit = parcel.run {
            // Reads id then label, matching writeToParcel; neither may be null.
            return BmxUnit(
                readString()!!,
                readString()!!
            )
        }

        override fun newArray(size: Int): Array<BmxUnit?> = arrayOfNulls(size)
    }

    override fun describeContents(): Int = 0

    override fun writeToParcel(parcel: Parcel, flags: Int) = with(parcel) {
        writeString(id)
        writeString(label)
    }
}
