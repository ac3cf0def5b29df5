/*
 * Holds one smart lock's id, name, brand and details. Details keeps __typename and one nullable
 * part per brand, which is filled only when the type matches.
 */
package app.fragment

import com.apollographql.apollo3.api.Executable

data class SmartLockFragment(
  val id: String,
  val name: String?,
  val brand: String?,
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
  )

  data class OnYaleSmartLockDetails(
    val accessToken: String?,
    val houseId: String?,
    val lockId: String?,
    val serialNumber: String?
  )
}
