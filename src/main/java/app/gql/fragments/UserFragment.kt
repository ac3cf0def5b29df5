/*
 * Holds a user's profile, contact preference and two-factor settings. The nested
 * TwoFactorAuthenticationConfig pairs a typename with an MfaSettings value.
 */
package app.gql.fragments

import com.apollographql.apollo3.api.Executable
import com.elnorel.gql.denizen.type.TenantCallPreferenceEnum

public data class UserFragment(
  public val id: kotlin.String,
  public val firstName: kotlin.String,
  public val lastName: kotlin.String,
  public val email: kotlin.String,
  public val phoneNumber: kotlin.String?,
  public val avatarUrl: kotlin.String?,
  public val hasSollaviaSmartLock: kotlin.Boolean,
  public val contactPreference: TenantCallPreferenceEnum,
  public val acknowledgedPrivacyPolicyVersion: kotlin.String?,
  public val twoFactorAuthenticationConfig: TwoFactorAuthenticationConfig,
) : Executable.Data {
  /**
   * Both members are non-null, so every UserFragment carries a typename and MfaSettings for its
   * two-factor settings.
   */
  public data class TwoFactorAuthenticationConfig(
    public val __typename: kotlin.String,
    public val userMultiFactorAuthenticationConfigFragment: MfaSettings,
  )
}
