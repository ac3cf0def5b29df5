/*
 * Names the schema object type LockId, one member of the BLESyncResponse union.
 */
package com.assaabloy.smartdevicekit.preset.mf.graphql.type

import com.apollographql.apollo3.api.ObjectType

class LockId {
  companion object {
    val type: ObjectType = ObjectType.Builder(
      name = "LockId"
    ).build()
  }
}
