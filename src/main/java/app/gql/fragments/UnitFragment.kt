/*
 * Holds a unit's required id with an optional label and floor number.
 */
package app.gql.fragments

import com.apollographql.apollo3.api.Executable

public data class UnitFragment(
  public val id: kotlin.String,
  public val label: kotlin.String?,
  public val floorNumber: kotlin.String?,
) : Executable.Data
