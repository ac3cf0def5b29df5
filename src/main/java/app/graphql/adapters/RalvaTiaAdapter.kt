/*
 * Maps the tenant part of TenantRalvaTiaQuery to and from JSON. It holds one nullable ralvaTia
 * object, which PageInfoNodesAdapter2 handles through an unbuffered object adapter.
 */
package app.graphql.adapters

import app.graphql.operations3.TenantRalvaTiaQuery
import com.apollographql.apollo3.api.Adapter
import com.apollographql.apollo3.api.CustomScalarAdapters
import com.apollographql.apollo3.api.json.JsonReader
import com.apollographql.apollo3.api.json.JsonWriter
import com.apollographql.apollo3.api.nullable
import com.apollographql.apollo3.api.obj

/**
 * Wraps the tenant's ralvaTia connection, which may be null.
 */
object RalvaTiaAdapter : Adapter<TenantRalvaTiaQuery.OnTenant> {
  override fun fromJson(reader: JsonReader, customScalarAdapters: CustomScalarAdapters): TenantRalvaTiaQuery.OnTenant {
    var _ralvaTia: TenantRalvaTiaQuery.RalvaTia? = null
    while (true) {
      // With a single response name, index 0 is ralvaTia and -1 ends the loop. Other keys in the
      // tenant object are skipped.
      when (reader.selectName(RESPONSE_NAMES)) {
        0 -> {
          // nullable() turns a JSON null into a null ralvaTia without calling
          // PageInfoNodesAdapter2. A repeated key keeps the last value.
          _ralvaTia = PageInfoNodesAdapter2.obj().nullable().fromJson(reader, customScalarAdapters)
        }

        else -> break
      }
    }
    // If ralvaTia never appears, the result holds null and parsing does not fail.
    return TenantRalvaTiaQuery.OnTenant(ralvaTia = _ralvaTia)
  }

  override fun toJson(
    writer: JsonWriter,
    customScalarAdapters: CustomScalarAdapters,
    `value`: TenantRalvaTiaQuery.OnTenant,
  ) {
    // The key is always written, with null when ralvaTia is null, so the field stays present after
    // a round trip.
    writer.name("ralvaTia")
    PageInfoNodesAdapter2.obj().nullable().toJson(writer, customScalarAdapters,
        value.ralvaTia)
  }

  private val RESPONSE_NAMES: List<String> = listOf("ralvaTia")
}
