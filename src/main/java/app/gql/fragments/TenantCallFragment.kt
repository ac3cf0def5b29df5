/*
 * Holds one call record whose only required field is id; the nested Device keeps the device's
 * typename plus a fragment that may be null.
 */
package app.gql.fragments

import com.apollographql.apollo3.api.Executable
import com.elnorel.gql.denizen.type.CallNotificationTypeEnum
import com.elnorel.gql.denizen.type.CallStatusEnum

data class TenantCallFragment(
  val id: String,
  val guid: String?,
  val loggedAt: Any?,
  val imageUrl: String?,
  val notificationType: CallNotificationTypeEnum?,
  val displayStatus: CallStatusEnum?,
  val device: Device?,
) : Executable.Data {
  data class Device(
    val __typename: String,
    val deviceFragment: DeviceFragment?,
  )
}
