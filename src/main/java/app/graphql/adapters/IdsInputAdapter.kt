/*
 * Writes the one ids variable of TenantLprSettingsQuery as a JSON array. Like the other input
 * adapters, it throws if asked to read.
 */
package app.graphql.adapters

import app.graphql.operations3.TenantLprSettingsQuery
import com.apollographql.apollo3.api.Adapter
import com.apollographql.apollo3.api.CustomScalarAdapters
import com.apollographql.apollo3.api.StringAdapter
import com.apollographql.apollo3.api.json.JsonReader
import com.apollographql.apollo3.api.json.JsonWriter
import com.apollographql.apollo3.api.list

object IdsInputAdapter : Adapter<TenantLprSettingsQuery> {
  override fun fromJson(reader: JsonReader, customScalarAdapters: CustomScalarAdapters):
      TenantLprSettingsQuery {
    throw IllegalStateException("Input type used in output position")
  }

  override fun toJson(
    writer: JsonWriter,
    customScalarAdapters: CustomScalarAdapters,
    `value`: TenantLprSettingsQuery,
  ) {
    writer.name("ids")
    // The list adapter writes every element as a non-null string. An empty list gives [], and the
    // key is always written.
    StringAdapter.list().toJson(writer, customScalarAdapters, value.ids)
  }
}
