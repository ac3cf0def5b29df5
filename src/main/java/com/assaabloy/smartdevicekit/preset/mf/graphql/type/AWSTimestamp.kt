package com.assaabloy.smartdevicekit.preset.mf.graphql.type

import com.apollographql.apollo3.api.CustomScalarType

/**
 * The `AWSTimestamp` scalar type, mapped to `kotlin.Any`.
 */
class AWSTimestamp {
  /**
   * Mapped to kotlin.Any, so values get no Kotlin type checking.
   */
  companion object {
    val type: CustomScalarType = CustomScalarType(
        "AWSTimestamp",
        "kotlin.Any"
    )
  }
}
