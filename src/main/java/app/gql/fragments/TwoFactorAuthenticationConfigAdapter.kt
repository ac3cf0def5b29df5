/*
 * Converts a user's nested two-factor configuration object between JSON and
 * UserFragment.TwoFactorAuthenticationConfig. That type pairs the object's __typename with a
 * fragment read by DoorReleaseSettingsAdapter. fromJson makes two passes over the same object, so
 * it needs a rewindable reader, which TenantAdapter2 supplies through obj(true).
 */
package app.gql.fragments

import com.apollographql.apollo3.api.Adapter
import com.apollographql.apollo3.api.CustomScalarAdapters
import com.apollographql.apollo3.api.StringAdapter
import com.apollographql.apollo3.api.json.JsonReader
import com.apollographql.apollo3.api.json.JsonWriter

object TwoFactorAuthenticationConfigAdapter :
    Adapter<UserFragment.TwoFactorAuthenticationConfig> {
  private val RESPONSE_NAMES: List<String> = listOf(
    "__typename"
  )

  override fun fromJson(reader: JsonReader, customScalarAdapters: CustomScalarAdapters):
      UserFragment.TwoFactorAuthenticationConfig {
    var typename: String? = null
    while (true) {
      when (reader.selectName(RESPONSE_NAMES)) {
        0 -> typename = StringAdapter.fromJson(reader, customScalarAdapters)
        else -> break
      }
    }
    // Read the same object again for the fragment's fields
    reader.rewind()
    // The fragment adapter is called without a type check, so the fragment is built for every
    // typename.
    val userMultiFactorAuthenticationConfigFragment = DoorReleaseSettingsAdapter.fromJson(reader,
        customScalarAdapters)
    // A missing __typename makes the !! below throw NullPointerException.
    return UserFragment.TwoFactorAuthenticationConfig(
      __typename = typename!!,
      userMultiFactorAuthenticationConfigFragment = userMultiFactorAuthenticationConfigFragment
    )
  }

  override fun toJson(
    writer: JsonWriter,
    customScalarAdapters: CustomScalarAdapters,
    `value`: UserFragment.TwoFactorAuthenticationConfig
  ) {
    // The fragment's fields follow __typename inside the same object.
    writer.name("__typename")
    StringAdapter.toJson(writer, customScalarAdapters, value.__typename)
    DoorReleaseSettingsAdapter.toJson(writer, customScalarAdapters,
        value.userMultiFactorAuthenticationConfigFragment)
  }
}
