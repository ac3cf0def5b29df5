/*
 * Maps the data of the tenant LPR settings query to and from JSON as a required list called nodes,
 * with each element parsed by TenantIdentityAdapter and allowed to be null.
 */
package app.graphql.adapters

import app.graphql.operations3.TenantLprSettingsQuery
import com.apollographql.apollo3.api.Adapter
import com.apollographql.apollo3.api.CustomScalarAdapters
import com.apollographql.apollo3.api.json.JsonReader
import com.apollographql.apollo3.api.json.JsonWriter
import com.apollographql.apollo3.api.list
import com.apollographql.apollo3.api.nullable
import com.apollographql.apollo3.api.obj

public object NodeListWrapperAdapter : Adapter<TenantLprSettingsQuery.Data> {
  private val RESPONSE_NAMES: List<String> = listOf(
      "nodes",
  )

  public const val SIZE: Int = 8

  override fun fromJson(reader: JsonReader, customScalarAdapters: CustomScalarAdapters):
      TenantLprSettingsQuery.Data {
    var nodes_: List<TenantLprSettingsQuery.LprSettingsNode?>? = null
    loop@ while (true) {
      when (reader.selectName(RESPONSE_NAMES)) {
        // obj(true) buffers each element object before TenantIdentityAdapter reads it; nullable()
        // sits inside list(), so [{…}, null] yields two entries with the second null, while the
        // list itself stays required.
        0 -> nodes_ = TenantIdentityAdapter.obj(
            true).nullable().list().fromJson(reader, customScalarAdapters)
				else -> break@loop
      }
    }
    return TenantLprSettingsQuery.Data(
      nodes = nodes_!!)
  }

  override fun toJson(
    writer: JsonWriter,
    customScalarAdapters: CustomScalarAdapters,
    `value`: TenantLprSettingsQuery.Data,
  ) {
    writer.name("nodes")
    TenantIdentityAdapter.obj(true).nullable().list().toJson(writer, customScalarAdapters,
        value.nodes)
  }
}
