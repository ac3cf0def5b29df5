/*
 * Holds an amenity space's required id and reservationsEnabled flag plus an optional name and
 * image URL.
 */
package app.gql.fragments

import com.apollographql.apollo3.api.Executable

public data class TenantAmenitySpaceFragment(
  public val id: kotlin.String,
  public val name: kotlin.String?,
  public val reservationsEnabled: kotlin.Boolean,
  public val imageUrl: kotlin.String?,
) : Executable.Data
