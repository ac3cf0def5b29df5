/*
 * Fetches the signed-in user's profile and takes no variables. DOCUMENT selects currentUser
 * through UserFragment, which nests the multi-factor settings fragment, and CurrentUserDataAdapter
 * reads the reply into Data wrapping CurrentUser. Because the class holds no state, every instance
 * stands for the same request.
 */
package app.graphql.operations3

import com.apollographql.apollo3.api.Adapter
import com.apollographql.apollo3.api.CompiledField
import com.apollographql.apollo3.api.CustomScalarAdapters
import com.apollographql.apollo3.api.Query
import com.apollographql.apollo3.api.json.JsonWriter
import com.apollographql.apollo3.api.obj
import app.gql.fragments.UserFragment
import app.graphql.adapters.CurrentUserDataAdapter
import app.graphql.operations.CurrentUserSelections
import app.graphql.schema.QueryType

class CurrentUserQuery : Query<CurrentUserQuery.Data> {
  override fun id(): String = "eff4f85fe0931b69aae80a098aee0f63b71a1b4397c9436406a915545956d827"

  override fun name(): String = "CurrentUser"

  override fun document(): String = DOCUMENT

  override fun adapter(): Adapter<Data> = CurrentUserDataAdapter.obj()

  override fun rootField(): CompiledField = CompiledField.Builder(
    name = "data",
    type = QueryType.type
  ).selections(CurrentUserSelections.INSTANCE.selections).build()

  override fun serializeVariables(writer: JsonWriter, customScalarAdapters: CustomScalarAdapters) {
    // This query takes no variables.
  }

  /**
   * Two instances are equal whenever they share the exact class, so any CurrentUserQuery equals
   * any other, while an instance of a subclass is not equal because its class differs.
   */
  override fun equals(other: Any?): Boolean = other != null && other::class == this::class

  /**
   * Hashes the class rather than the instance, so all equal instances share one hash, which keeps
   * equals and hashCode consistent when queries are used as map or set keys.
   */
  override fun hashCode(): Int = CurrentUserQuery::class.hashCode()

  data class CurrentUser(
    val __typename: String,
    val userFragment: UserFragment,
  )

  data class Data(
    val currentUser: CurrentUser,
  ) : Query.Data

  companion object {
    val DOCUMENT: String
      get() = "query CurrentUser { currentUser { __typename ...UserFragment } }  fragment UserMultiFactorAuthenticationConfigFragment on UserMultiFactorAuthenticationConfig { enabled required types }  fragment UserFragment on User { id firstName lastName email phoneNumber avatarUrl hasSollaviaSmartLock contactPreference acknowledgedPrivacyPolicyVersion twoFactorAuthenticationConfig { __typename ...UserMultiFactorAuthenticationConfigFragment } }"
  }
}
