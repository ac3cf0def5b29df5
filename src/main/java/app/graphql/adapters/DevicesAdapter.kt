/*
 * Converts the currentUser object of the devices query; its one field, devices, is parsed and
 * written by NodePageAdapter inside an obj() wrapper. CurrentUserAdapter calls this adapter the
 * same way, so each level opens its own JSON object and hands the reader or writer down a level.
 */
package app.graphql.adapters

import app.graphql.operations3.CurrentUserDevicesQuery
import com.apollographql.apollo3.api.Adapter
import com.apollographql.apollo3.api.CustomScalarAdapters
import com.apollographql.apollo3.api.json.JsonReader
import com.apollographql.apollo3.api.json.JsonWriter
import com.apollographql.apollo3.api.obj

public object DevicesAdapter : Adapter<CurrentUserDevicesQuery.CurrentUser> {
  private val RESPONSE_NAMES: List<String> = listOf("devices")

  public override fun fromJson(reader: JsonReader, customScalarAdapters: CustomScalarAdapters):
      CurrentUserDevicesQuery.CurrentUser {
    var devices: CurrentUserDevicesQuery.Devices? = null
    while (true) {
      // selectName skips names other than devices, and its -1 at the end of the object stops the
      // loop.
      when (reader.selectName(RESPONSE_NAMES)) {
        0 -> {
          devices = NodePageAdapter.obj()
              .fromJson(reader, customScalarAdapters)
        }
        else -> break
      }
    }

    // Throws NullPointerException when devices was absent.
    return CurrentUserDevicesQuery.CurrentUser(
      devices = devices!!
    )
  }

  public override fun toJson(
    writer: JsonWriter,
    customScalarAdapters: CustomScalarAdapters,
    `value`: CurrentUserDevicesQuery.CurrentUser,
  ) {
    writeValue(writer, customScalarAdapters, value)
  }

  public fun writeValue(
    writer: JsonWriter,
    customScalarAdapters: CustomScalarAdapters,
    `value`: CurrentUserDevicesQuery.CurrentUser,
  ) {
    writer.name("devices")
    NodePageAdapter.obj().toJson(writer, customScalarAdapters, value.devices)
  }

  public const val VERSION: Int = 8
}
