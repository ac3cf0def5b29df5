/*
 * Converts between JSON and TenantFragment.NotificationPreference. Reading collects __typename,
 * rewinds, and hands the same object to CallPreferencesAdapter, whose result becomes
 * notificationPreferenceFragment. Writing emits __typename and lets CallPreferencesAdapter add its
 * fields to that object, so the fragment fields sit beside __typename rather than under a key.
 */
package app.gql.fragments

import com.apollographql.apollo3.api.Adapter
import com.apollographql.apollo3.api.CustomScalarAdapters
import com.apollographql.apollo3.api.StringAdapter
import com.apollographql.apollo3.api.json.JsonReader
import com.apollographql.apollo3.api.json.JsonWriter

object NotificationPreferenceAdapter : Adapter<TenantFragment.NotificationPreference> {
  private val RESPONSE_NAMES: List<String> = listOf("__typename")

  const val VERSION: Int = 8

  override fun fromJson(reader: JsonReader, customScalarAdapters: CustomScalarAdapters):
      TenantFragment.NotificationPreference {
    var __typename: String? = null
    loop@ while (true) {
      when (reader.selectName(RESPONSE_NAMES)) {
        0 -> __typename = StringAdapter.fromJson(reader, customScalarAdapters)
        else -> break@loop
      }
    }

    // Without the rewind, the fragment adapter would start after the fields the loop already read.
    reader.rewind()
    val notificationPreferenceFragment = CallPreferencesAdapter.fromJson(reader, customScalarAdapters)

    // The !! throws NullPointerException when __typename was absent from the object.
    return TenantFragment.NotificationPreference(
      __typename = __typename!!,
      notificationPreferenceFragment = notificationPreferenceFragment)
  }

  fun writeData(writer: JsonWriter, customScalarAdapters: CustomScalarAdapters, value: TenantFragment.NotificationPreference) {
    writer.name("__typename")
    StringAdapter.toJson(writer, customScalarAdapters, value.__typename)
    CallPreferencesAdapter.toJson(writer, customScalarAdapters,
        value.notificationPreferenceFragment)
  }

  override fun toJson(writer: JsonWriter, customScalarAdapters: CustomScalarAdapters,
      value: TenantFragment.NotificationPreference) {
    NotificationPreferenceAdapter.writeData(writer, customScalarAdapters, value)
  }
}
