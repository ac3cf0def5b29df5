package app.gql.fragments

import com.apollographql.apollo3.api.Executable

data class MobileCredentialSollaviaFragment(
  val mobileCredential: MobileCredential?
) : Executable.Data {

  /**
   * onSollaviaMobileCredential is non-null. MobileCredentialAdapter fills it for every
   * __typename, not only a matching one.
   */
  data class MobileCredential(
    val __typename: String,
    val onSollaviaMobileCredential: OnSollaviaMobileCredential
  )

  data class OnSollaviaMobileCredential(
    val id: String,
    val credentialIdentifier: String?,
    val brand: String?,
    val verificationToken: String?,
    val status: String
  )
}
