/*
 * Maps the GraphQL current-user result to the domain BmxUser. Profile fields are copied straight
 * from the user fragment. The nested MFA settings go through toUserMfaConfig, which runs each MFA
 * type through toUserMfaType.
 */
package app.doors.release

import app.graphql.operations3.CurrentUserQuery
import app.gql.fragments.MfaSettings
import app.support.Logger2
import com.elnorel.elnorel.model.domain.user.BmxUser
import com.elnorel.elnorel.model.domain.user.UserMfaConfig
import com.elnorel.elnorel.model.domain.user.UserMfaType
import com.elnorel.gql.denizen.type.UserMultiFactorAuthenticationTypesEnum

internal object UserMapper {

    /**
     * MFA types that cannot be mapped are dropped, so the list of types can be shorter than in the
     * settings.
     */
    private fun toUserMfaConfig(settings: MfaSettings): UserMfaConfig {
        return UserMfaConfig(
            enabled = settings.enabled,
            required = settings.required,
            types = settings.types.mapNotNull { toUserMfaType(it) },
        )
    }

    private fun toUserMfaType(mfaType: UserMultiFactorAuthenticationTypesEnum): UserMfaType? {
        return when (mfaType) {
            UserMultiFactorAuthenticationTypesEnum.EMAIL -> UserMfaType.EMAIL
            UserMultiFactorAuthenticationTypesEnum.SMS -> UserMfaType.SMS
            UserMultiFactorAuthenticationTypesEnum.AUTHENTICATOR_APP -> UserMfaType.AUTHENTICATOR_APP
            // UNKNOWN__ stands for a server value this client's enum does not know. It is logged
            // and skipped, so the user mapping does not fail.
            UserMultiFactorAuthenticationTypesEnum.UNKNOWN__ -> {
                Logger2.warn(TAG, "Unexpected enum value")
                null
            }
        }
    }

    /**
     * The MFA config is read from the nested two-factor authentication fragment; every other field
     * is copied as is.
     */
    fun toBmxUser(user: CurrentUserQuery.CurrentUser): BmxUser {
        val fragment = user.userFragment
        return BmxUser(
            id = fragment.id,
            firstName = fragment.firstName,
            lastName = fragment.lastName,
            email = fragment.email,
            phoneNumber = fragment.phoneNumber,
            avatarUrl = fragment.avatarUrl,
            hasSollaviaSmartLock = fragment.hasSollaviaSmartLock,
            contactPreference = fragment.contactPreference,
            mfaConfig = toUserMfaConfig(fragment.twoFactorAuthenticationConfig.userMultiFactorAuthenticationConfigFragment),
            acknowledgedPrivacyPolicyVersion = fragment.acknowledgedPrivacyPolicyVersion,
        )
    }

    /**
     * This is the log tag used by the warning in toUserMfaType.
     */
    private const val TAG = "UserMapper"
}
