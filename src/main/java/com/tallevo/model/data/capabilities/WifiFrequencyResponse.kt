/*
 * Maps the Wi-Fi band strings "2.4" and "5.0" to enum constants.
 */
package com.tallevo.model.data.capabilities

import com.google.gson.annotations.SerializedName

enum class WifiFrequencyResponse {
  @SerializedName(value = "2.4") TWO_DOT_FOUR,
  @SerializedName(value = "5.0") FIVE_DOT_ZERO,
}
