package com.assaabloy.smartdevicekit.preset.mf.graphql.type

import com.apollographql.apollo3.api.CustomScalarType

/**
 * The `Float` scalar type represents signed double-precision fractional values.
 */
class GraphQLFloat {
  /**
   * Maps to kotlin.Double, so values carry 64-bit floating-point precision.
   */
  companion object {
    val type: CustomScalarType = CustomScalarType(
        "Float",
        "kotlin.Double"
    )
  }
}
