/*
 * Describes the encodeRFIDCard mutation as a tree of compiled selections: one root field with
 * twelve arguments, each bound by name to an operation variable, and a single field read from its
 * result. The child list is declared above __root because object properties are initialized top to
 * bottom, and __root takes its reference to that list while it is being built. Arguments appear in
 * alphabetical order, as in the other selection objects in this package.
 */
package com.assaabloy.smartdevicekit.preset.mf.graphql.selections

import com.apollographql.apollo3.api.CompiledArgument
import com.apollographql.apollo3.api.CompiledField
import com.apollographql.apollo3.api.CompiledSelection
import com.apollographql.apollo3.api.CompiledVariable
import com.apollographql.apollo3.api.notNull
import com.assaabloy.smartdevicekit.preset.mf.graphql.type.GraphQLString
import com.assaabloy.smartdevicekit.preset.mf.graphql.type.RFIDAccessCodes

public object EncodeRFIDCardMutationSelections {
  /**
   * Despite its plural name, accessCodeList is typed as one non-null String, not as a GraphQL list
   * of strings.
   */
  private val encodeRFIDCard: List<CompiledSelection> = listOf(
      CompiledField.Builder(
        name = "accessCodeList",
        type = GraphQLString.type.notNull()
      ).build()
  )

  /**
   * Each CompiledVariable holds only a variable name, and the value is looked up under that exact
   * name when the operation runs. For example, the argument badgeId reads the variable badgeId, so
   * renaming one side without the other leaves the argument unbound. RFIDAccessCodes.type is
   * nullable, so the whole result may be null.
   */
  public val __root: List<CompiledSelection> = listOf(
      CompiledField.Builder(
        name = "encodeRFIDCard",
        type = RFIDAccessCodes.type
      )
      .arguments(listOf(
        CompiledArgument.Builder(
          name = "accessIds",
          value = CompiledVariable("accessIds")
        ).build(),
        CompiledArgument.Builder(
          name = "accessPoints",
          value = CompiledVariable("accessPoints")
        ).build(),
        CompiledArgument.Builder(
          name = "badgeId",
          value = CompiledVariable("badgeId")
        ).build(),
        CompiledArgument.Builder(
          name = "cardName",
          value = CompiledVariable("cardName")
        ).build(),
        CompiledArgument.Builder(
          name = "email",
          value = CompiledVariable("email")
        ).build(),
        CompiledArgument.Builder(
          name = "expireTime",
          value = CompiledVariable("expireTime")
        ).build(),
        CompiledArgument.Builder(
          name = "locks",
          value = CompiledVariable("locks")
        ).build(),
        CompiledArgument.Builder(
          name = "repeatDays",
          value = CompiledVariable("repeatDays")
        ).build(),
        CompiledArgument.Builder(
          name = "repeatEndTime",
          value = CompiledVariable("repeatEndTime")
        ).build(),
        CompiledArgument.Builder(
          name = "repeatStartTime",
          value = CompiledVariable("repeatStartTime")
        ).build(),
        CompiledArgument.Builder(
          name = "siteId",
          value = CompiledVariable("siteId")
        ).build(),
        CompiledArgument.Builder(
          name = "startTime",
          value = CompiledVariable("startTime")
        ).build()))
      .selections(encodeRFIDCard)
      .build()
  )
}
