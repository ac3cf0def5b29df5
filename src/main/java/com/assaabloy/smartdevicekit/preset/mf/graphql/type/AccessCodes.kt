/*
 * Names the schema object type AccessCodes, built with no declared interfaces.
 */
package com.assaabloy.smartdevicekit.preset.mf.graphql.type

import com.apollographql.apollo3.api.ObjectType

class AccessCodes {
  companion object {
    val type: ObjectType = ObjectType.Builder(
      name = "AccessCodes"
    ).build()
  }
}
