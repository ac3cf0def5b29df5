/*
 * Maps the top-level data object of CurrentUserQuery, which holds one required field, currentUser.
 * That field is read and written through CurrentUserAdapter2 wrapped in a buffered object adapter.
 */
package app.graphql.adapters

import app.graphql.operations3.CurrentUserQuery
import com.apollographql.apollo3.api.Adapter
import com.apollographql.apollo3.api.CustomScalarAdapters
import com.apollographql.apollo3.api.json.JsonReader
import com.apollographql.apollo3.api.json.JsonWriter
import com.apollographql.apollo3.api.obj

object CurrentUserDataAdapter: Adapter<CurrentUserQuery.Data> {
  override fun fromJson(reader: JsonReader, customScalarAdapters: CustomScalarAdapters): CurrentUserQuery.Data {
    var currentUser: CurrentUserQuery.CurrentUser? = null
    @Suppress("NAME_SHADOWING")
    while (true) {
      when (reader.selectName(RESPONSE_NAMES)) {
        // obj(true) asks for a buffered object reader, which is what lets CurrentUserAdapter2
        // rewind within the currentUser object.
        0    -> currentUser = CurrentUserAdapter2.obj(true).fromJson(reader, customScalarAdapters)
        else -> break
      }
    }
    // currentUser is required here, so a response without the currentUser key makes the !! throw
    // NullPointerException.
    return CurrentUserQuery.Data(
        currentUser = currentUser!!
    )
  }

  override fun toJson(writer: JsonWriter, customScalarAdapters: CustomScalarAdapters, value: CurrentUserQuery.Data) {
    writer.name("currentUser")
    CurrentUserAdapter2.obj(true).toJson(writer, customScalarAdapters, value.currentUser)
  }

  private val RESPONSE_NAMES = listOf("currentUser")

  const val version = 8
}
