/*
 * Reads and writes the top-level data of the virtual-fob creation mutation, whose one field
 * createVirtualFob is parsed by DigitizationReferenceAdapter through a nullable object wrapper.
 */
package app.graphql.adapters

import app.graphql.operations3.CreateVirtualFobMutation
import com.apollographql.apollo3.api.Adapter
import com.apollographql.apollo3.api.CustomScalarAdapters
import com.apollographql.apollo3.api.json.JsonReader
import com.apollographql.apollo3.api.json.JsonWriter
import com.apollographql.apollo3.api.nullable
import com.apollographql.apollo3.api.obj

public object CreateVirtualFobDataAdapter : Adapter<CreateVirtualFobMutation.Data> {
  private val RESPONSE_NAMES: List<String> = listOf(
      "createVirtualFob",
  )

  public const val SIZE: Int = 8

  override fun fromJson(reader: JsonReader, customScalarAdapters: CustomScalarAdapters):
      CreateVirtualFobMutation.Data {
    var createVirtualFob: CreateVirtualFobMutation.CreateVirtualFob? = null
    loop@ while (true) {
      // Index 0 is the only recognised key; any other index ends the loop, and the fields read up
      // to that point are used.
      when (reader.selectName(RESPONSE_NAMES)) {
        0 -> createVirtualFob = DigitizationReferenceAdapter.obj(
            ).nullable().fromJson(reader, customScalarAdapters)
        else -> break@loop
      }
    }
    return CreateVirtualFobMutation.Data(
      createVirtualFob = createVirtualFob)
  }

  override fun toJson(
    writer: JsonWriter,
    customScalarAdapters: CustomScalarAdapters,
    `value`: CreateVirtualFobMutation.Data,
  ) {
    // The key is always written, and a null createVirtualFob goes out as JSON null through the
    // nullable wrapper rather than being left out.
    writer.name("createVirtualFob")
    DigitizationReferenceAdapter.obj().nullable().toJson(writer, customScalarAdapters,
        value.createVirtualFob)
  }
}
