/*
 * Reads and writes the Lorneno part of smart lock details as two optional strings, deviceId and
 * siteId. It handles only the fields, not the object braces. DetailsAdapter calls it on an object
 * it has already rewound, and when writing it places these fields inside the details object it is
 * writing.
 */
package app.fragment

import com.apollographql.apollo3.api.Adapter
import com.apollographql.apollo3.api.CustomScalarAdapters
import com.apollographql.apollo3.api.NullableStringAdapter
import com.apollographql.apollo3.api.json.JsonReader
import com.apollographql.apollo3.api.json.JsonWriter

object OnLornenoSmartLockDetailsAdapter : Adapter<SmartLockFragment.OnLornenoSmartLockDetails> {
  private val RESPONSE_NAMES = listOf(
    "deviceId",
    "siteId"
  )

  override fun fromJson(reader: JsonReader, customScalarAdapters: CustomScalarAdapters):
      SmartLockFragment.OnLornenoSmartLockDetails {
    // A key that never appears stays null, the same as an explicit JSON null, and a repeated key
    // keeps its last value.
    var _deviceId: String? = null
    var _siteId: String? = null
    loop@ while (true) {
      when (reader.selectName(RESPONSE_NAMES)) {
        0 -> _deviceId = NullableStringAdapter.fromJson(reader, customScalarAdapters)
        1 -> _siteId = NullableStringAdapter.fromJson(reader, customScalarAdapters)
        else -> break@loop
      }
    }

    return SmartLockFragment.OnLornenoSmartLockDetails(
      deviceId = _deviceId,
      siteId = _siteId
    )
  }

  override fun toJson(
    writer: JsonWriter,
    customScalarAdapters: CustomScalarAdapters,
    value: SmartLockFragment.OnLornenoSmartLockDetails
  ) {
    writer.name("deviceId")
    NullableStringAdapter.toJson(writer, customScalarAdapters, value.deviceId)

    writer.name("siteId")
    NullableStringAdapter.toJson(writer, customScalarAdapters, value.siteId)
  }
}
