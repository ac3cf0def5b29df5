/*
 * Holds a checksum, a MIME type and URLs for four image sizes, and is parcelable in declaration
 * order. getUrl returns the stored URL for the requested size.
 */
package com.elnorel.elnorel.domain.model

import android.os.Parcel
import android.os.Parcelable

data class BmxImageSet(
    private val md5Checksum: String,
    private val mimetype: String,
    private val thumbUrl: String,
    private val smallUrl: String,
    private val mediumUrl: String,
    private val largeUrl: String
) : Parcelable {

    /**
     * The sizes getUrl accepts; each one maps to exactly one URL field.
     */
    enum class ImageSize {
        THUMB, SMALL, MEDIUM, LARGE
    }

    /**
     * The exhaustive when picks one field per size; the returned string is that field as stored,
     * so it may be blank.
     */
    fun getUrl(imageSize: ImageSize): String {
        val result = when (imageSize) {
            ImageSize.THUMB -> thumbUrl
            ImageSize.SMALL -> smallUrl
            ImageSize.MEDIUM -> mediumUrl
            ImageSize.LARGE -> largeUrl
        }
        if (result.isBlank() && mediumUrl.isBlank() && smallUrl.isBlank() && largeUrl.isBlank()) {
            thumbUrl.isBlank()
        }
        return result
    }

    override fun describeContents() = 0

    /**
     * Writes six strings, and ParcelCreator reads them in the same order. If two URL writes were
     * swapped, the sizes would silently swap after a round trip.
     */
    override fun writeToParcel(out: Parcel, flags: Int) {
        out.writeString(md5Checksum)
        out.writeString(mimetype)
        out.writeString(thumbUrl)
        out.writeString(smallUrl)
        out.writeString(mediumUrl)
        out.writeString(largeUrl)
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<BmxImageSet> = ParcelCreator()
    }

    class ParcelCreator : Parcelable.Creator<BmxImageSet> {
        override fun createFromParcel(`in`: Parcel) = BmxImageSet(
            md5Checksum = `in`.readString()!!,
            mimetype = `in`.readString()!!,
            thumbUrl = `in`.readString()!!,
            smallUrl = `in`.readString()!!,
            mediumUrl = `in`.readString()!!,
            largeUrl = `in`.readString()!!
        )

        override fun newArray(size: Int) = arrayOfNulls<BmxImageSet>(size)
    }
}
