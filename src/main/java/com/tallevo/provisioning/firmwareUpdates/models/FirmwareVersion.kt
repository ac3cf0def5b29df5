/*
 * Wraps a firmware version string. parse maps both the unknown and the undefined markers to the
 * shared UNKNOWN instance, so they compare equal. toString returns the raw value.
 */
package com.tallevo.provisioning.firmwareUpdates.models

import android.os.Parcelable
import kotlinx.parcelize.Parcelize

@Parcelize
data class FirmwareVersion private constructor(val value: String) : Parcelable {
  override fun toString(): String {
    return value
  }

  companion object {
    const val VALUE_UNDEFINED = "undefined"
    private const val VALUE_UNKNOWN = "unknown"

    val UNKNOWN = FirmwareVersion(value = VALUE_UNKNOWN)

    @JvmStatic
    fun parse(value: String): FirmwareVersion {
      return if (value == VALUE_UNKNOWN || value == VALUE_UNDEFINED) UNKNOWN else FirmwareVersion(value)
    }
  }
}
