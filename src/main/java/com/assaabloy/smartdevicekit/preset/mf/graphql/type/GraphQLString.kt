package com.assaabloy.smartdevicekit.preset.mf.graphql.type

import com.apollographql.apollo3.api.CustomScalarType

/**
 * The `String` scalar type represents textual data, represented as UTF-8 character sequences. The
 * String type is most often used by GraphQL to represent free-form human-readable text.
 */
class GraphQLString {
  /**
   * The selections use this type for the non-null __typename field.
   */
  companion object {
    val type: CustomScalarType = CustomScalarType(
        "String",
        "kotlin.String"
    )
  }
}
