package app.graphql.operations3

import app.gql.fragments.MobileCredentialSollaviaFragment
import app.graphql.adapters.CurrentUserQueryAdapter
import app.graphql.operations.CurrentUserProfileSelections
import app.graphql.schema.QueryType
import com.apollographql.apollo3.api.Adapter
import com.apollographql.apollo3.api.CompiledField
import com.apollographql.apollo3.api.CustomScalarAdapters
import com.apollographql.apollo3.api.Query
import com.apollographql.apollo3.api.json.JsonWriter
import com.apollographql.apollo3.api.obj

/**
 * Reads the current user's mobile credential. The brand is fixed as "sollavia" inside the
 * fragment, so the query takes no variables.
 */
class MobileSollaviaCredentialQuery : Query<MobileSollaviaCredentialQuery.Data> {
  data class Data(
    val currentUser: CurrentUser,
  ) : Query.Data

  /**
   * __typename is selected alongside the fragment spread so the fragment on User can be matched
   * when the response is parsed.
   */
  data class CurrentUser(
    val __typename: String,
    val mobileCredentialSollaviaFragment: MobileCredentialSollaviaFragment,
  )

  override fun id(): String = "37d5fb10c03ca80de55e017346feaa8b7df7710f45be3b82b9a343067246322d"

  /**
   * Must stay equal to the operation name in documentText().
   */
  override fun name(): String = "MobileSollaviaCredentialQuery"

  override fun document(): String = documentText()

  override fun adapter(): Adapter<Data> =
      CurrentUserQueryAdapter.obj()

  override fun rootField(): CompiledField =
      CompiledField.Builder("data", type = QueryType.type)
          .selections(selections = CurrentUserProfileSelections.INSTANCE.selections)
          .build()

  override fun serializeVariables(writer: JsonWriter, customScalarAdapters: CustomScalarAdapters) {
  }

  // Without variables, any two instances of this operation are equal.
  override fun equals(other: Any?): Boolean =
      other != null && other.javaClass == MobileSollaviaCredentialQuery::class.java

  override fun hashCode(): Int = MobileSollaviaCredentialQuery::class.hashCode()

  companion object {
    // The inline fragment yields fields only for SollaviaMobileCredential; any other credential
    // type comes back with just __typename.
    fun documentText(): String =
        "query MobileSollaviaCredentialQuery { currentUser { __typename ...MobileCredentialSollaviaFragment } }  fragment MobileCredentialSollaviaFragment on User { mobileCredential(brand: \"sollavia\") { __typename ... on SollaviaMobileCredential { id credentialIdentifier brand verificationToken status } } }"
  }
}
