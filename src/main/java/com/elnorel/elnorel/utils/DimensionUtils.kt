package com.elnorel.elnorel.utils

/** The notification screens' name for [DisplayUtils]. */
typealias DimensionUtils = DisplayUtils
