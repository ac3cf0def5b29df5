package com.elnorel.elnorel.utils

import android.view.View

/** This text, or [default]'s when it is null or blank. */
inline fun String?.orIfBlank(default: () -> String): String = if (isNullOrBlank()) default() else this

/** A PIN as the PIN endpoints take it: its digits only. */
fun String.formatPinAdapter(): String = DeviceUtils.cleanPin(this)

fun View.showKeyboard() = DeviceUtils.showKeyboard(this)

fun View.hideKeyboard() = DeviceUtils.hideKeyboard(this)
