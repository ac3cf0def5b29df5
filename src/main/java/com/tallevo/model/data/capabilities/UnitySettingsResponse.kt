package com.tallevo.model.data.capabilities

import com.google.gson.annotations.SerializedName as c_2

/**
 * Each constant has its own lowercase tag string, so renaming a constant does not touch that
 * string.
 */
class UnitySettingsResponse {
  enum class UnityOperatingMode {
    @c_2(value = "normal") NORMAL,
    @c_2(value = "vacation") VACATION,
    @c_2(value = "privacy") PRIVACY,
  }

  enum class UnityVolume {
    @c_2(value = "high") HIGH,
    @c_2(value = "low") LOW,
    @c_2(value = "silent") SILENT,
  }

  enum class UnityLanguage {
    @c_2(value = "english") ENGLISH,
    @c_2(value = "spanish") SPANISH,
    @c_2(value = "french") FRENCH,
  }
}
