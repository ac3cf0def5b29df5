/*
 * Holds a smart lock's data from a GraphQL response. Details carries __typename and one nullable
 * property per type condition. SmartLockDetailsAdapter fills only the properties whose type
 * matches, so code using them should check each one for null.
 */
package app.gql.fragments

import com.apollographql.apollo3.api.Executable
import com.elnorel.gql.denizen.type.SmartLockCapabilitiesEnum

data class SmartLockFragment (
  val id: String,
  val name: String?,
  val brand: String?,
  val legacyDeviceId: Int?,
  val capabilities: List<SmartLockCapabilitiesEnum>?,
  val atUnitDoors: Boolean,
  val inSync: Boolean,
  val online: Boolean,
  val wifiEnabled: Boolean,
  val batteryLevel: Int?,
  val accessLogSyncedAt: Any?,
  val inSyncAt: Any?,
  val outOfSyncAt: Any?,
  val details: Details?
) : Executable.Data {
  data class Details(
    val __typename: String,
    val onLornenoSmartLockDetails: OnLornenoSmartLockDetails?,
    val onYaleSmartLockDetails: OnYaleSmartLockDetails?
  )

  data class OnLornenoSmartLockDetails(
    val deviceId: String?,
    val siteId: String?
  ) {
  }

  data class OnYaleSmartLockDetails(
    val houseId: String?,
    val lockId: String?,
    val serialNumber: String?
  ) {
  }
}
