/*
 * Holds an access point's optional name, its typename and its node fragment fields.
 */
package app.gql.fragments

import com.apollographql.apollo3.api.Executable

data class AccessPointNameFragment(
  val __typename: String,
  val name: String?,
  val nodeFragment: NodeFragment,
) : Executable.Data
