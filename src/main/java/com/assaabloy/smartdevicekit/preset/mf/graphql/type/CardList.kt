/*
 * Names the schema object type CardList, built with no declared interfaces.
 */
package com.assaabloy.smartdevicekit.preset.mf.graphql.type

import com.apollographql.apollo3.api.ObjectType

class CardList {
  companion object {
    val type: ObjectType = ObjectType.Builder(
      name = "CardList"
    ).build()
  }
}
