/*
 * Holds a required hasNextPage flag and an optional endCursor string as fragment data.
 */
package app.gql.fragments

import com.apollographql.apollo3.api.Executable

data class PageInfoFragment(
  val hasNextPage: Boolean,
  val endCursor: String?,
) : Executable.Data
