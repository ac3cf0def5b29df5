package com.assaabloy.smartdevicekit.preset.mf.graphql.type

import com.apollographql.apollo3.api.ObjectType

/**
 * The mutations implemented by the server.
 */
class Mutation {
  /**
   * Type metadata only. The name must match the server's mutation root.
   */
  companion object {
    val type: ObjectType = ObjectType.Builder(
      name = "Mutation"
    ).build()
  }
}
