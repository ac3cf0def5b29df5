/*
 * Holds the string, colour and drawable resource ids for a toolbar and lets the object travel in a
 * Parcel. writeToParcel stores the title first, then each nullable field as a presence flag
 * followed by its value only when present. createFromParcel must read in that same order, because
 * the Parcel holds no field names.
 */
package com.elnorel.elnorel.ui.common.dataHelpers

import android.os.Parcel
import android.os.Parcelable
import androidx.annotation.ColorRes
import androidx.annotation.DrawableRes
import androidx.annotation.StringRes

data class ToolbarProperties(
    @StringRes val title: Int,
    @StringRes val subtitle: Int? = null,
    @ColorRes val backgroundTint: Int? = null,
    @DrawableRes val navigationIcon: Int? = null,
) : Parcelable {

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeInt(title)
        // For example, subtitle null, tint 5 and icon null write title, 0, 1, 5, 0.
        subtitle?.let {
            parcel.writeInt(1)
            parcel.writeInt(it)
        } ?: run {
            parcel.writeInt(0)
        }

        backgroundTint?.let {
            parcel.writeInt(1)
            parcel.writeInt(it)
        } ?: run {
            parcel.writeInt(0)
        }

        navigationIcon?.let {
            parcel.writeInt(1)
            parcel.writeInt(it)
        } ?: run {
            parcel.writeInt(0)
        }
    }

    /**
     * Returns 0 because the object holds only ints and no file descriptors.
     */
    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<ToolbarProperties> {
        override fun createFromParcel(parcel: Parcel): ToolbarProperties {
            // Each nullable value is preceded by a presence flag (0 = null)
            return ToolbarProperties(
                title = parcel.readInt(),
                subtitle = if (parcel.readInt() == 0) null else parcel.readInt(),
                backgroundTint = if (parcel.readInt() == 0) null else parcel.readInt(),
                navigationIcon = if (parcel.readInt() != 0) parcel.readInt() else null
            )
        }

        /**
         * Gives an array of the requested size with every slot null.
         */
        override fun newArray(size: Int): Array<ToolbarProperties?> {
            return arrayOfNulls(size)
        }
    }


}
