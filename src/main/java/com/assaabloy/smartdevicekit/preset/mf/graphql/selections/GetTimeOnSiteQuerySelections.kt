/*
 * Describes the getTimeOnSite query as a tree of compiled selections: a root field that takes a
 * siteId variable and returns a SiteTime object, from which one String and one Int are read. The
 * child list is initialized first and is then attached to the root field.
 */
package com.assaabloy.smartdevicekit.preset.mf.graphql.selections

import com.apollographql.apollo3.api.CompiledArgument
import com.apollographql.apollo3.api.CompiledField
import com.apollographql.apollo3.api.CompiledSelection
import com.apollographql.apollo3.api.CompiledVariable
import com.apollographql.apollo3.api.notNull
import com.assaabloy.smartdevicekit.preset.mf.graphql.type.GraphQLInt
import com.assaabloy.smartdevicekit.preset.mf.graphql.type.GraphQLString
import com.assaabloy.smartdevicekit.preset.mf.graphql.type.SiteTime

public object GetTimeOnSiteQuerySelections {
  /**
   * tlv8 is a non-null String and integer is a non-null Int, so both must be present in every
   * SiteTime object this query reads.
   */
  private val getTimeOnSite: List<CompiledSelection> = listOf(
      CompiledField.Builder(
        name = "tlv8",
        type = GraphQLString.type.notNull()
      ).build(),
      CompiledField.Builder(
        name = "integer",
        type = GraphQLInt.type.notNull()
      ).build()
  )

  /**
   * SiteTime.type itself has no notNull, so the whole getTimeOnSite result may be null.
   */
  public val __root: List<CompiledSelection> = listOf(
      CompiledField.Builder(
        name = "getTimeOnSite",
        type = SiteTime.type
      )
      .arguments(listOf(
        CompiledArgument.Builder(
          name = "siteId",
          value = CompiledVariable("siteId")
        ).build()))
      .selections(getTimeOnSite)
      .build()
  )
}
