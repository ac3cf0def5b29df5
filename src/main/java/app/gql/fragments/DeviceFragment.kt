/*
 * Holds a device's typename, optional name and an optional node fragment.
 */
package app.gql.fragments

import com.apollographql.apollo3.api.Executable

public data class DeviceFragment(
  public val __typename: kotlin.String,
  public val name: kotlin.String?,
  public val nodeFragment: NodeFragment?,
) : Executable.Data
