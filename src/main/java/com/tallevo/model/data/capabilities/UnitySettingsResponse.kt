/*
 * Groups three Gson-mapped enums for the operating mode, volume and language settings; each
 * constant is read from and written as the lowercase string given in its SerializedName.
 */
package com.tallevo.model.data.capabilities

import com.google.gson.annotations.SerializedName

class UnitySettingsResponse {
  enum class UnityOperatingMode {
    @SerializedName(value = "normal") NORMAL,
    @SerializedName(value = "vacation") VACATION,
    @SerializedName(value = "privacy") PRIVACY,
  }

  enum class UnityVolume {
    @SerializedName(value = "high") HIGH,
    @SerializedName(value = "low") LOW,
    @SerializedName(value = "silent") SILENT,
  }

  enum class UnityLanguage {
    @SerializedName(value = "english") ENGLISH,
    @SerializedName(value = "spanish") SPANISH,
    @SerializedName(value = "french") FRENCH,
  }
}
