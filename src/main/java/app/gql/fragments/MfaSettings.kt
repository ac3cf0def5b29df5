package app.gql.fragments

import com.apollographql.apollo3.api.Executable
import com.elnorel.gql.denizen.type.UserMultiFactorAuthenticationTypesEnum

/**
 * fragment UserMultiFactorAuthenticationConfigFragment on UserMultiFactorAuthenticationConfig
 * { enabled required types }: every field is required.
 */
public data class MfaSettings(
  public val enabled: Boolean,
  public val required: Boolean,
  public val types: List<UserMultiFactorAuthenticationTypesEnum>,
) : Executable.Data
