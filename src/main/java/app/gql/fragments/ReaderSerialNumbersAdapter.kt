/*
 * Reads and writes AccessPointFragment.OnCloudBasedAccessController, whose one field,
 * readerSerialNumbers, is a nullable list of non-null strings.
 */
package app.gql.fragments

import com.apollographql.apollo3.api.Adapter
import com.apollographql.apollo3.api.CustomScalarAdapters
import com.apollographql.apollo3.api.StringAdapter
import com.apollographql.apollo3.api.json.JsonReader
import com.apollographql.apollo3.api.json.JsonWriter
import com.apollographql.apollo3.api.list
import com.apollographql.apollo3.api.nullable

object ReaderSerialNumbersAdapter : Adapter<AccessPointFragment.OnCloudBasedAccessController> {
  private val RESPONSE_NAMES: List<String> = listOf("readerSerialNumbers")

  const val VERSION: Int = 8

  override fun fromJson(reader: JsonReader, customScalarAdapters: CustomScalarAdapters):
      AccessPointFragment.OnCloudBasedAccessController {
    // Unlike the other adapters here, nothing forces this value to be non-null. If the key is
    // missing or holds JSON null, readerSerialNumbers stays null and the object is still built.
    var readerSerialNumbers: List<String>? = null
    while (true) {
      when (reader.selectName(RESPONSE_NAMES)) {
        // list().nullable() accepts null for the whole array but expects each element to be a
        // string. For example, ["A1","B2"] becomes listOf("A1","B2").
        0 -> readerSerialNumbers =
            StringAdapter.list().nullable().fromJson(reader, customScalarAdapters)
        else -> break
      }
    }

    return AccessPointFragment.OnCloudBasedAccessController(
      readerSerialNumbers = readerSerialNumbers)
  }

  fun writeData(writer: JsonWriter, customScalarAdapters: CustomScalarAdapters, value: AccessPointFragment.OnCloudBasedAccessController) {
    // A null list is written as JSON null under this key.
    writer.name("readerSerialNumbers")
    StringAdapter.list().nullable().toJson(writer, customScalarAdapters, value.readerSerialNumbers)

  }

  override fun toJson(writer: JsonWriter, customScalarAdapters: CustomScalarAdapters, value: AccessPointFragment.OnCloudBasedAccessController) {
    ReaderSerialNumbersAdapter.writeData(writer, customScalarAdapters, value)
  }
}
