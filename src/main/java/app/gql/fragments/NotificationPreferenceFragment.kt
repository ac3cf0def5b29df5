/*
 * Holds the call, doNotDisturb, doorOpen and message values read for
 * TenantFragment.NotificationPreference. Every property is nullable, and both lists hold enum
 * values.
 */
package app.gql.fragments

import com.apollographql.apollo3.api.Executable
import com.elnorel.gql.denizen.type.TenantCallPreferenceEnum
import com.elnorel.gql.denizen.type.TenantNotificationPreferenceEnum

data class NotificationPreferenceFragment(
  val call: TenantCallPreferenceEnum?,
  val doNotDisturb: Boolean?,
  val doorOpen: List<TenantNotificationPreferenceEnum>?,
  val message: List<TenantNotificationPreferenceEnum>?,
) : Executable.Data
