/*
 * Declares the BLESyncResponse union, so a result is either a LockId or an AccessCodes object.
 */
package com.assaabloy.smartdevicekit.preset.mf.graphql.type

import com.apollographql.apollo3.api.UnionType

class BLESyncResponse {
  companion object {
    val type: UnionType = UnionType(
      name = "BLESyncResponse",
      LockId.type,
       AccessCodes.type
    )
  }
}
