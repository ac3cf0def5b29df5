package com.elnorel.elnorel.model.domain

import android.os.Parcel
import android.os.Parcelable
import androidx.compose.runtime.internal.StabilityInferred

/**
 * Represents a set of image urls, one for each resolution.
 */
@StabilityInferred(parameters = 0)
data class BmxImageSet(
    private val md5Checksum: String,
    private val mimetype: String,
    private val thumbUrl: String,
    private val smallUrl: String,
    private val mediumUrl: String,
    private val largeUrl: String
) : Parcelable {

    enum class ImageSize {
        THUMB,
        SMALL,
        MEDIUM,
        LARGE
    }

    /**
     * Given a desired size, returns an url for that image.
     *
     * If the url for the desired size is blank, a similar size url will be returned.
     *
     * @param size A desired ImageSize.
     * @return An image url, or a blank one if no url is set.
     */
    fun getUrlForSize(size: ImageSize): String {
        val url = when (size) {
            ImageSize.THUMB -> thumbUrl
            ImageSize.SMALL -> smallUrl
            ImageSize.MEDIUM -> mediumUrl
            ImageSize.LARGE -> largeUrl
        }

        // If the requested url is blank, the fallback order is medium, small, large, then thumb.
        // For example, asking for LARGE with only thumbUrl set returns thumbUrl.
        return if (url.isNotBlank()) {
            url
        } else if (mediumUrl.isNotBlank()) {
            mediumUrl
        } else if (smallUrl.isNotBlank()) {
            smallUrl
        } else if (largeUrl.isNotBlank()) {
            largeUrl
        } else if (thumbUrl.isNotBlank()) {
            thumbUrl
        } else {
            // When every url is blank, this returns the requested one unchanged, which may be
            // empty or whitespace.
            url
        }
    }

    override fun describeContents(): Int = 0

    /**
     * All six strings are read back with !! in this order, so none may be null and the order must
     * match createFromParcel.
     */
    override fun writeToParcel(dest: Parcel, flags: Int) {
        with(dest) {
            writeString(md5Checksum)
            writeString(mimetype)
            writeString(thumbUrl)
            writeString(smallUrl)
            writeString(mediumUrl)
            writeString(largeUrl)
        }
    }

    companion object CREATOR : Parcelable.Creator<BmxImageSet> {
        override fun createFromParcel(parcel: Parcel): BmxImageSet {
            return with(parcel) {
                BmxImageSet(
                    md5Checksum = readString()!!,
                    mimetype = readString()!!,
                    thumbUrl = readString()!!,
                    smallUrl = readString()!!,
                    mediumUrl = readString()!!,
                    largeUrl = readString()!!
                )
            }
        }

        override fun newArray(size: Int): Array<BmxImageSet?> {
            return arrayOfNulls(size)
        }
    }
}
