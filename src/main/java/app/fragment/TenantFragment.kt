/*
 * Holds a tenant with an optional unit; here Unit means the nested class, not Kotlin's Unit.
 */
package app.fragment

import com.apollographql.apollo3.api.Executable

data class TenantFragment(
  val id: String,
  val firstName: String?,
  val lastName: String?,
  val unit: Unit?
) : Executable.Data {
  data class Unit(
    val __typename: String,
    val unitFragment: UnitFragment
  )
}
