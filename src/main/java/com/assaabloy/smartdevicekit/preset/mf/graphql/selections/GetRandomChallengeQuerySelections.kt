/*
 * Describes the getRandomChallenge query as a tree of compiled selections: a root field that takes
 * a lockid variable and returns a RandomChallenge whose randomchallenge string and __typename are
 * read.
 */
package com.assaabloy.smartdevicekit.preset.mf.graphql.selections

import com.apollographql.apollo3.api.CompiledArgument
import com.apollographql.apollo3.api.CompiledField
import com.apollographql.apollo3.api.CompiledSelection
import com.apollographql.apollo3.api.CompiledVariable
import com.apollographql.apollo3.api.notNull
import com.assaabloy.smartdevicekit.preset.mf.graphql.type.GraphQLString
import com.assaabloy.smartdevicekit.preset.mf.graphql.type.RandomChallenge

public object GetRandomChallengeQuerySelections {
  /**
   * The selected field randomchallenge has the same name as the variable that the signature
   * queries take.
   */
  private val getRandomChallenge: List<CompiledSelection> = listOf(
      CompiledField.Builder(
        name = "randomchallenge",
        type = GraphQLString.type.notNull()
      ).build(),
      CompiledField.Builder(
        name = "__typename",
        type = GraphQLString.type.notNull()
      ).build()
  )

  /**
   * RandomChallenge.type is nullable, so the root value may be null even though both of its
   * selected fields are non-null.
   */
  public val __root: List<CompiledSelection> = listOf(
      CompiledField.Builder(
        name = "getRandomChallenge",
        type = RandomChallenge.type
      )
      .arguments(listOf(
        CompiledArgument.Builder(
          name = "lockid",
          value = CompiledVariable("lockid")
        ).build()))
      .selections(getRandomChallenge)
      .build()
  )
}
