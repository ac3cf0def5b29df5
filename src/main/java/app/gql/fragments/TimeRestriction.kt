package app.gql.fragments

import com.apollographql.apollo3.api.Executable
import com.elnorel.gql.denizen.type.DayEnum

/**
 * A time restriction
 */
data class TimeRestriction(
  /**
   * Start of the restriction
   */
  val from: String?,
  /**
   * End of the restriction
   */
  val to: String?,
  /**
   * Days in week
   */
  val days: List<DayEnum>?
) : Executable.Data {
  /**
   * The printed label is TimeRestrictionFragment, not the class name.
   */
  override fun toString(): String = "TimeRestrictionFragment(from=$from, to=$to, days=$days)"
}
