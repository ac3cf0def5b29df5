/*
 * Holds a unit's required id and label, both non-null strings.
 */
package app.fragment

import com.apollographql.apollo3.api.Executable

data class UnitFragment(
  val id: String,
  val label: String
) : Executable.Data
