/*
 * Names the schema object type DeviceInfo, built with no declared interfaces.
 */
package com.assaabloy.smartdevicekit.preset.mf.graphql.type

import com.apollographql.apollo3.api.ObjectType

class DeviceInfo {
  companion object {
    val type: ObjectType = ObjectType.Builder(
      name = "DeviceInfo"
    ).build()
  }
}
