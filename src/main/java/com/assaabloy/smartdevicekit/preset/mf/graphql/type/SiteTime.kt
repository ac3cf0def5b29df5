/*
 * Exposes an Apollo ObjectType descriptor for the GraphQL type SiteTime.
 */
package com.assaabloy.smartdevicekit.preset.mf.graphql.type

import com.apollographql.apollo3.api.ObjectType

class SiteTime {
  companion object {
    val type: ObjectType = ObjectType.Builder("SiteTime").build()
  }
}
