/*
 * Carries a toolbar's title plus an optional subtitle, tint and icon, all as Ints, in Parcelable
 * form.
 */
package com.elnorel.elnorel.component.legacy.dataHelpers

import android.os.Parcelable
import kotlinx.parcelize.Parcelize

@Parcelize
data class ToolbarProperties(
    val title: Int,
    val subtitle: Int? = null,
    val backgroundTint: Int? = null,
    val navigationIcon: Int? = null,
) : Parcelable
