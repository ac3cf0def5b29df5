package mapper

import app.gql.fragments.MobileCredentialSollaviaFragment
import com.elnorel.elnorel.model.domain.user.BmxSollaviaMobileCredential

/** The user's Sollavia mobile credential as the GraphQL API gives it, in the app's model. */
object MobileCredentialMapper {
    /** A missing brand or verification token becomes an empty string. */
    fun toDomain(credential: MobileCredentialSollaviaFragment.OnSollaviaMobileCredential) =
        BmxSollaviaMobileCredential(
            brand = credential.brand.orEmpty(),
            credentialIdentifier = credential.credentialIdentifier,
            id = credential.id,
            status = credential.status,
            verificationToken = credential.verificationToken.orEmpty(),
        )
}
