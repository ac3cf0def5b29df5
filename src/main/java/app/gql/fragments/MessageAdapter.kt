/*
 * Converts a TenantMessageFragment to and from Apollo JSON, reading fields by name in whatever
 * order they arrive and writing them back in a fixed order. fromJson keeps one local per field,
 * fills it when selectName matches that field's name, and builds the fragment once the loop ends;
 * toJson hands straight over to writeMessage. The origin enum and the nested source object go
 * through MessageOriginAdapter and SourceAdapter, each wrapped with nullable() so a JSON null is
 * accepted.
 */
package app.gql.fragments

import com.apollographql.apollo3.api.Adapter
import com.apollographql.apollo3.api.NullableAnyAdapter
import com.apollographql.apollo3.api.NullableStringAdapter
import com.apollographql.apollo3.api.StringAdapter
import com.apollographql.apollo3.api.nullable
import com.apollographql.apollo3.api.obj
import com.apollographql.apollo3.api.CustomScalarAdapters
import com.apollographql.apollo3.api.json.JsonReader
import com.apollographql.apollo3.api.json.JsonWriter
import com.elnorel.gql.denizen.type.MessageOriginEnum
import app.gql.adapter.MessageOriginAdapter

object MessageAdapter : Adapter<TenantMessageFragment> {
  /**
   * Each name's position in this list is the index selectName returns, so the branches in fromJson
   * must follow the same order, or values would land in the wrong fields.
   */
  private val RESPONSE_NAMES: List<String> = listOf(
    "id",
    "title",
    "body",
    "createdAt",
    "imageUrl",
    "logoUrl",
    "origin",
    "source"
  )

  override fun fromJson(reader: JsonReader, customScalarAdapters: CustomScalarAdapters):
      TenantMessageFragment {
    var _id: String? = null
    var _title: String? = null
    var _body: String? = null
    var _createdAt: Any? = null
    var _imageUrl: String? = null
    var _logoUrl: String? = null
    var _origin: MessageOriginEnum? = null
    var _source: TenantMessageFragment.Source? = null
    // Any result of selectName other than 0 to 7 ends the loop, and the fields collected so far
    // are then used.
    while (true) {
      when (reader.selectName(RESPONSE_NAMES)) {
        // id is read with the non-nullable StringAdapter, unlike the other string fields, which
        // use NullableStringAdapter.
        0 -> _id = StringAdapter.fromJson(reader, customScalarAdapters)
        1 -> _title = NullableStringAdapter.fromJson(reader, customScalarAdapters)
        2 -> _body = NullableStringAdapter.fromJson(reader, customScalarAdapters)
        // createdAt is kept as an untyped value, so callers get whatever JSON shape was sent for
        // it.
        3 -> _createdAt = NullableAnyAdapter.fromJson(reader, customScalarAdapters)
        4 -> _imageUrl = NullableStringAdapter.fromJson(reader, customScalarAdapters)
        5 -> _logoUrl = NullableStringAdapter.fromJson(reader, customScalarAdapters)
        6 -> 
          _origin =
              MessageOriginAdapter.nullable().fromJson(reader, customScalarAdapters)
        // Source is a nested object, so obj(true) reads it as a buffered object before nullable()
        // allows the whole value to be null.
        7 -> 
          _source =
              SourceAdapter.obj(true).nullable().fromJson(reader,
              customScalarAdapters)
        else -> break
      }
    }
    // If the JSON had no id key, _id is still null here and the !! throws a NullPointerException,
    // while absent optional fields simply stay null.
    return TenantMessageFragment(
      id = _id!!,
      title = _title,
      body = _body,
      createdAt = _createdAt,
      imageUrl = _imageUrl,
      logoUrl = _logoUrl,
      origin = _origin,
      source = _source
    )
  }

  override fun toJson(writer: JsonWriter, customScalarAdapters: CustomScalarAdapters, `value`: TenantMessageFragment) {
    writeMessage(writer, customScalarAdapters, value)
  }

  /**
   * Only name and value pairs are written, with no braces, so the caller must already have opened
   * an object on jsonWriter and must close it afterwards.
   */
  fun writeMessage(jsonWriter: JsonWriter, customScalarAdapters: CustomScalarAdapters, `value`: TenantMessageFragment) {
      jsonWriter.name("id")
      StringAdapter.toJson(jsonWriter, customScalarAdapters, value.id)
      jsonWriter.name("title")
      NullableStringAdapter.toJson(jsonWriter, customScalarAdapters, value.title)
      jsonWriter.name("body")
      NullableStringAdapter.toJson(jsonWriter, customScalarAdapters, value.body)
      jsonWriter.name("createdAt")
      NullableAnyAdapter.toJson(jsonWriter, customScalarAdapters, value.createdAt)
      jsonWriter.name("imageUrl")
      NullableStringAdapter.toJson(jsonWriter, customScalarAdapters, value.imageUrl)
      jsonWriter.name("logoUrl")
      NullableStringAdapter.toJson(jsonWriter, customScalarAdapters, value.logoUrl)
      jsonWriter.name("origin")
      MessageOriginAdapter.nullable().toJson(jsonWriter, customScalarAdapters,
          value.origin)
      jsonWriter.name("source")
      SourceAdapter.obj(true).nullable().toJson(jsonWriter, customScalarAdapters,
          value.source)
    }
  }
