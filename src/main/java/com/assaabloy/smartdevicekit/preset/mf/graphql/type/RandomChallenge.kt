/*
 * Holds the Apollo ObjectType descriptor for the GraphQL type RandomChallenge, built from its name
 * alone.
 */
package com.assaabloy.smartdevicekit.preset.mf.graphql.type

import com.apollographql.apollo3.api.ObjectType

class RandomChallenge {
  companion object {
    val type: ObjectType = ObjectType.Builder("RandomChallenge").build()
  }
}
