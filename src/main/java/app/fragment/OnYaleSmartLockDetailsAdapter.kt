/*
 * Reads and writes the Yale part of smart lock details: accessToken, houseId, lockId and
 * serialNumber, all optional strings. Like the Lorneno adapter it works on fields only.
 * DetailsAdapter rewinds the shared object before fromJson and lets toJson add keys to the object
 * it is writing.
 */
package app.fragment

import com.apollographql.apollo3.api.Adapter
import com.apollographql.apollo3.api.CustomScalarAdapters
import com.apollographql.apollo3.api.NullableStringAdapter
import com.apollographql.apollo3.api.json.JsonReader
import com.apollographql.apollo3.api.json.JsonWriter

object OnYaleSmartLockDetailsAdapter : Adapter<SmartLockFragment.OnYaleSmartLockDetails> {
  /**
   * Each name's position is the index selectName returns, so the order must match the when
   * branches below; inserting a name shifts every later branch.
   */
  private val RESPONSE_NAMES = listOf(
    "accessToken",
    "houseId",
    "lockId",
    "serialNumber"
  )

  override fun fromJson(reader: JsonReader, customScalarAdapters: CustomScalarAdapters):
      SmartLockFragment.OnYaleSmartLockDetails {
    var _accessToken: String? = null
    var _houseId: String? = null
    var _lockId: String? = null
    var _serialNumber: String? = null
    loop@ while (true) {
      when (reader.selectName(RESPONSE_NAMES)) {
        0 -> _accessToken = NullableStringAdapter.fromJson(reader, customScalarAdapters)
        1 -> _houseId = NullableStringAdapter.fromJson(reader, customScalarAdapters)
        2 -> _lockId = NullableStringAdapter.fromJson(reader, customScalarAdapters)
        3 -> _serialNumber = NullableStringAdapter.fromJson(reader, customScalarAdapters)
        else -> break@loop
      }
    }

    return SmartLockFragment.OnYaleSmartLockDetails(
      accessToken = _accessToken,
      houseId = _houseId,
      lockId = _lockId,
      serialNumber = _serialNumber
    )
  }

  override fun toJson(
    writer: JsonWriter,
    customScalarAdapters: CustomScalarAdapters,
    value: SmartLockFragment.OnYaleSmartLockDetails
  ) {
    // Every key is written even when its value is null, so the output always has all four fields,
    // as strings or explicit nulls.
    writer.name("accessToken")
    NullableStringAdapter.toJson(writer, customScalarAdapters, value.accessToken)

    writer.name("houseId")
    NullableStringAdapter.toJson(writer, customScalarAdapters, value.houseId)

    writer.name("lockId")
    NullableStringAdapter.toJson(writer, customScalarAdapters, value.lockId)

    writer.name("serialNumber")
    NullableStringAdapter.toJson(writer, customScalarAdapters, value.serialNumber)
  }
}
