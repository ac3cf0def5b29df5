package app.gql.fragments

import com.apollographql.apollo3.api.Executable

/**
 * Only id and reservationsEnabled are non-null; name and imageUrl may be null.
 */
data class TenantAmenityKeyLocker(
  val id: String,
  /**
   * The name of the key locker
   */
  val name: String?,
  /**
   * A flag that indicates whether the key locker has reservations enabled or not
   */
  val reservationsEnabled: Boolean,
  /**
   * URL of the image associated with the key locker
   */
  val imageUrl: String?
) : Executable.Data {
  /**
   * Printed under the label TenantAmenityKeyLockerFragment.
   */
  override fun toString(): String = "TenantAmenityKeyLockerFragment(id=$id, name=$name, reservationsEnabled=$reservationsEnabled, imageUrl=$imageUrl)"
}
