/*
 * Exposes an Apollo ObjectType descriptor for UserAppClientIdAccessCodes, built from its name
 * alone.
 */
package com.assaabloy.smartdevicekit.preset.mf.graphql.type

import com.apollographql.apollo3.api.ObjectType

class UserAppClientIdAccessCodes {
  companion object {
    val type: ObjectType = ObjectType.Builder("UserAppClientIdAccessCodes").build()
  }
}
