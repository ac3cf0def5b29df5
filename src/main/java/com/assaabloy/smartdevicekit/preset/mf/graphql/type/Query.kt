package com.assaabloy.smartdevicekit.preset.mf.graphql.type

import com.apollographql.apollo3.api.ObjectType

/**
 * The queries implemented by the server.
 */
class Query {
  /**
   * Type metadata only. The name must match the server's query root.
   */
  companion object {
    val type: ObjectType = ObjectType.Builder(
      name = "Query"
    ).build()
  }
}
