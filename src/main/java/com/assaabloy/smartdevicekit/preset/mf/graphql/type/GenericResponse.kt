/*
 * Exposes the GenericResponse object type by its schema name, with no interfaces, for use in
 * compiled selections.
 */
package com.assaabloy.smartdevicekit.preset.mf.graphql.type

import com.apollographql.apollo3.api.ObjectType

/**
 * Represents a generic response message
 */
class GenericResponse {
  companion object {
    val type: ObjectType = ObjectType.Builder(
      name = "GenericResponse"
    ).build()
  }
}
