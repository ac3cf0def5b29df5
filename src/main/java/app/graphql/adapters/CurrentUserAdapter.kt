/*
 * Maps the top-level data of the current-user devices query, a single required currentUser object,
 * between JSON and CurrentUserDevicesQuery.Data. In both reading and writing, the nested object
 * goes through DevicesAdapter wrapped in obj(), which opens and closes the JSON object around it.
 */
package app.graphql.adapters

import app.graphql.operations3.CurrentUserDevicesQuery
import com.apollographql.apollo3.api.Adapter
import com.apollographql.apollo3.api.CustomScalarAdapters
import com.apollographql.apollo3.api.json.JsonReader
import com.apollographql.apollo3.api.json.JsonWriter
import com.apollographql.apollo3.api.obj

public object CurrentUserAdapter : Adapter<CurrentUserDevicesQuery.Data> {
  private val RESPONSE_NAMES: List<String> = listOf("currentUser")

  public override fun fromJson(reader: JsonReader, customScalarAdapters: CustomScalarAdapters):
      CurrentUserDevicesQuery.Data {
    var currentUser: CurrentUserDevicesQuery.CurrentUser? = null
    while (true) {
      when (reader.selectName(RESPONSE_NAMES)) {
        0 -> {
          currentUser = DevicesAdapter.obj()
              .fromJson(reader, customScalarAdapters)
        }
        else -> break
      }
    }

    // The !! throws NullPointerException if the response had no currentUser field, because no null
    // is passed on to Data.
    return CurrentUserDevicesQuery.Data(
      currentUser = currentUser!!
    )
  }

  public override fun toJson(
    writer: JsonWriter,
    customScalarAdapters: CustomScalarAdapters,
    `value`: CurrentUserDevicesQuery.Data,
  ) {
    writeValue(writer, customScalarAdapters, value)
  }

  public fun writeValue(
    writer: JsonWriter,
    customScalarAdapters: CustomScalarAdapters,
    `value`: CurrentUserDevicesQuery.Data,
  ) {
    writer.name("currentUser")
    // There is no nullable() wrapper here, so currentUser is always written as an object.
    DevicesAdapter.obj().toJson(writer, customScalarAdapters, value.currentUser)
  }

  public const val VERSION: Int = 8
}
