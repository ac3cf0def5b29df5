/*
 * Reads and writes CurrentUserQuery.CurrentUser, whose body is the __typename key plus a fragment
 * handled by TenantAdapter2. fromJson makes two passes over one JSON object: first it picks out
 * __typename, then it rewinds and hands the whole object to TenantAdapter2. toJson writes
 * __typename and then lets the fragment adapter add its own keys into the same object.
 */
package app.graphql.adapters

import app.gql.fragments.TenantAdapter2
import app.graphql.operations3.CurrentUserQuery
import com.apollographql.apollo3.api.Adapter
import com.apollographql.apollo3.api.CustomScalarAdapters
import com.apollographql.apollo3.api.StringAdapter
import com.apollographql.apollo3.api.json.JsonReader
import com.apollographql.apollo3.api.json.JsonWriter

object CurrentUserAdapter2: Adapter<CurrentUserQuery.CurrentUser> {
  override fun fromJson(reader: JsonReader, customScalarAdapters: CustomScalarAdapters): CurrentUserQuery.CurrentUser {
    var __typename: String? = null
    @Suppress("NAME_SHADOWING")
    while (true) {
      when (reader.selectName(RESPONSE_NAMES)) {
        0    -> __typename = StringAdapter.fromJson(reader, customScalarAdapters)
        else -> break
      }
    }
    // The fragment reads its fields from the start of the same object
    reader.rewind()
    val userFragment = TenantAdapter2.fromJson(reader, customScalarAdapters)
    // __typename!! throws NullPointerException if the key was missing, so every response object
    // must carry it.
    return CurrentUserQuery.CurrentUser(
        __typename = __typename!!,
        userFragment = userFragment
    )
  }

  override fun toJson(writer: JsonWriter, customScalarAdapters: CustomScalarAdapters, value: CurrentUserQuery.CurrentUser) {
    writer.name("__typename")
    StringAdapter.toJson(writer, customScalarAdapters, value.__typename)
    // No name() comes before this call, so the fragment's keys go straight into the current object
    // rather than under a nested key.
    TenantAdapter2.toJson(writer, customScalarAdapters, value.userFragment)
  }

  private val RESPONSE_NAMES = listOf("__typename")

  public const val version = 8
}
