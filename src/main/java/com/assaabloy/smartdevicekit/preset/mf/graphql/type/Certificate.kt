/*
 * Names the schema object type Certificate, built with no declared interfaces.
 */
package com.assaabloy.smartdevicekit.preset.mf.graphql.type

import com.apollographql.apollo3.api.ObjectType

class Certificate {
  companion object {
    val type: ObjectType = ObjectType.Builder(
      name = "Certificate"
    ).build()
  }
}
