package app.gql.fragments

import com.apollographql.apollo3.api.Executable

/**
 * fragment NodeFragment on Node { id }
 */
data class NodeFragment(
  val id: String,
) : Executable.Data
