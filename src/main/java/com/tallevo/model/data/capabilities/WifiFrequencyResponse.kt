package com.tallevo.model.data.capabilities

import com.google.gson.annotations.SerializedName as c_2

/**
 * Each constant is tagged with its frequency as a string, not a number.
 */
enum class WifiFrequencyResponse {
  @c_2(value = "2.4") TWO_DOT_FOUR,
  @c_2(value = "5.0") FIVE_DOT_ZERO,
}
