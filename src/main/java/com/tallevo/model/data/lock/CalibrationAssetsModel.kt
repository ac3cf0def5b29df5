/*
 * Holds an optional image plus instruction and button texts; @Parcelize makes it Parcelable, so it
 * can go in a Bundle.
 */
package com.tallevo.model.data.lock

import android.os.Parcelable
import kotlinx.parcelize.Parcelize

@Parcelize
data class CalibrationAssetsModel(
    val image: String?,
    val instructionText: String?,
    val primaryButtonText: String?,
    val secondaryButtonText: String?,
): Parcelable
