/*
 * Converts a call object between JSON and TenantCallFragment. fromJson reads up to seven fields in
 * any order, and toJson writes all seven in a fixed order with explicit nulls. The enum fields go
 * through their own adapters, made null-tolerant with nullable(). The device goes through
 * DeviceAdapter2, wrapped so that it can be null and can rewind over its object.
 */
package app.gql.fragments

import app.gql.adapter.CallNotificationTypeAdapter
import app.gql.adapter.CallStatusAdapter
import com.apollographql.apollo3.api.Adapter
import com.apollographql.apollo3.api.CustomScalarAdapters
import com.apollographql.apollo3.api.NullableAnyAdapter
import com.apollographql.apollo3.api.NullableStringAdapter
import com.apollographql.apollo3.api.StringAdapter
import com.apollographql.apollo3.api.json.JsonReader
import com.apollographql.apollo3.api.json.JsonWriter
import com.apollographql.apollo3.api.nullable
import com.apollographql.apollo3.api.obj
import com.elnorel.gql.denizen.type.CallNotificationTypeEnum
import com.elnorel.gql.denizen.type.CallStatusEnum

object TenantCallFragmentAdapter : Adapter<TenantCallFragment> {
  private val RESPONSE_NAMES: List<String> = listOf(
    "id",
    "guid",
    "loggedAt",
    "imageUrl",
    "notificationType",
    "displayStatus",
    "device"
  )

  override fun fromJson(reader: JsonReader, customScalarAdapters: CustomScalarAdapters):
      TenantCallFragment {
    var id: String? = null
    var guid: String? = null
    var loggedAt: Any? = null
    var imageUrl: String? = null
    var notificationType: CallNotificationTypeEnum? = null
    var displayStatus: CallStatusEnum? = null
    var device: TenantCallFragment.Device? = null
    // A selectName result other than 0 to 6 ends the loop.
    while (true) {
      when (reader.selectName(RESPONSE_NAMES)) {
        0 -> id = StringAdapter.fromJson(reader, customScalarAdapters)
        1 -> guid = NullableStringAdapter.fromJson(reader, customScalarAdapters)
        // loggedAt is kept untyped: NullableAnyAdapter returns whatever JSON value arrives, such
        // as a string or number, or null.
        2 -> loggedAt = NullableAnyAdapter.fromJson(reader, customScalarAdapters)
        3 -> imageUrl = NullableStringAdapter.fromJson(reader, customScalarAdapters)
        4 -> notificationType =
            CallNotificationTypeAdapter.nullable().fromJson(reader, customScalarAdapters)
        5 -> displayStatus =
            CallStatusAdapter.nullable().fromJson(reader, customScalarAdapters)
        // nullable() turns a JSON null device into null before obj(true) buffers a present object,
        // letting DeviceAdapter2 rewind to parse its fragment.
        6 -> device =
            DeviceAdapter2.obj(true).nullable().fromJson(reader, customScalarAdapters)
        else -> break
      }
    }
    // Only id is required; a missing id throws NullPointerException, while any other missing field
    // stays null.
    return TenantCallFragment(
      id = id!!,
      guid = guid,
      loggedAt = loggedAt,
      imageUrl = imageUrl,
      notificationType = notificationType,
      displayStatus = displayStatus,
      device = device
    )
  }

  override fun toJson(
    writer: JsonWriter,
    customScalarAdapters: CustomScalarAdapters,
    `value`: TenantCallFragment
  ) {
    writer.name("id")
    StringAdapter.toJson(writer, customScalarAdapters, value.id)
    writer.name("guid")
    NullableStringAdapter.toJson(writer, customScalarAdapters, value.guid)
    writer.name("loggedAt")
    NullableAnyAdapter.toJson(writer, customScalarAdapters, value.loggedAt)
    writer.name("imageUrl")
    NullableStringAdapter.toJson(writer, customScalarAdapters, value.imageUrl)
    writer.name("notificationType")
    CallNotificationTypeAdapter.nullable().toJson(writer, customScalarAdapters,
        value.notificationType)
    writer.name("displayStatus")
    CallStatusAdapter.nullable().toJson(writer, customScalarAdapters,
        value.displayStatus)
    writer.name("device")
    // The same wrapping on write emits null for a missing device and otherwise opens and closes
    // the device object around DeviceAdapter2's fields.
    DeviceAdapter2.obj(true).nullable().toJson(writer, customScalarAdapters,
        value.device)
  }
}
