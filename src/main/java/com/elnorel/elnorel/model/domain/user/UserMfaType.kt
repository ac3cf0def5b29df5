/*
 * Lists the three MFA types, which UserMfaConfig parcels by name.
 */
package com.elnorel.elnorel.model.domain.user

enum class UserMfaType {
  EMAIL, SMS, AUTHENTICATOR_APP
}
