/*
 * Holds one user record decoded from a network response with kotlinx.serialization; every field is
 * nullable and defaults to null, so a payload that omits any key still decodes.
 */
package network.response

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * The serializer's descriptor reports the explicit serial name rather than this package's class
 * name, so moving or renaming the class keeps that name unchanged.
 */
@Serializable
@SerialName("com.assaabloy.partner_sdk.internal.network.response.UserResponse")
data class UserResponse(
  val accessPointCount: Int? = null,
  val deviceCount: Int? = null,
  val email: String? = null,
  val faceId: String? = null,
  val firstName: String? = null,
  val invitationPending: String? = null,
  val isCardCredentialEnabled: Boolean? = null,
  val isMobileCredentialEnabled: Boolean? = null,
  val lastName: String? = null,
  val mFAEnabled: Boolean? = null,
  val phoneNumber: String? = null,
  val userGroups: List<UserGroupAccess?>? = null,
  val userId: String? = null,
  val userImgKey: String? = null,
  val userImgName: String? = null,
  val userImgUrl: String? = null,
  val userType: Int? = null,
  val userAccess: UserAccesses? = null,
  val cardCredentialLength: Int? = null,
  val lastActivity: Long? = null
)
