/*
 * Maps each weekday to an uppercase string and a three-letter symbol.
 */
package com.elnorel.elnorel.domain.model

import java.util.Locale

enum class BmxWeekday(val weekday: String) {
  Monday("MONDAY"), Tuesday("TUESDAY"), Wednesday("WEDNESDAY"), Thursday("THURSDAY"), Friday("FRIDAY"),
  Saturday("SATURDAY"), Sunday("SUNDAY");

  /**
   * MONDAY becomes MON, then mon, then Mon.
   */
  val iso8601Symbol = weekday.take(3).lowercase().lowercase(Locale.getDefault()).replaceFirstChar { it.uppercase() }

  companion object {
    /**
     * Does an exact, case-sensitive match on the uppercase value, and anything else throws.
     */
    fun fromWeekday(search: String): BmxWeekday =
      values().firstOrNull { it.weekday == search } ?: throw IllegalArgumentException("No BmxWeekday with value $search")
  }
}
