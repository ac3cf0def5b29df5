package com.elnorel.elnorel.utils

/** The legacy screens' name for [DeviceUtils]. */
typealias KeyboardUtils = DeviceUtils
