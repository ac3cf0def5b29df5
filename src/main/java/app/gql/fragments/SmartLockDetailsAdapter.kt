/*
 * Reads SmartLockFragment.Details, whose content depends on the concrete type named in __typename.
 * fromJson first scans for __typename. For each type condition that matches, it rewinds the reader
 * and lets that condition's adapter read the same object again. toJson writes __typename and then
 * the fields of each branch that is set, all into one object.
 */
package app.gql.fragments

import com.apollographql.apollo3.api.Adapter
import com.apollographql.apollo3.api.StringAdapter
import com.apollographql.apollo3.api.evaluate
import com.apollographql.apollo3.api.possibleTypes
import com.apollographql.apollo3.api.CustomScalarAdapters
import com.apollographql.apollo3.api.json.JsonReader
import com.apollographql.apollo3.api.json.JsonWriter

object SmartLockDetailsAdapter : Adapter<SmartLockFragment.Details> {
  private val RESPONSE_NAMES: List<String> = listOf(
    "__typename"
  )

  override fun fromJson(reader: JsonReader, customScalarAdapters: CustomScalarAdapters):
      SmartLockFragment.Details {
    var __typename: String? = null
    var onLornenoSmartLockDetails: SmartLockFragment.OnLornenoSmartLockDetails? = null
    var onYaleSmartLockDetails: SmartLockFragment.OnYaleSmartLockDetails? = null

    while (true) {
      when (reader.selectName(RESPONSE_NAMES)) {
        0 -> __typename = StringAdapter.fromJson(reader, customScalarAdapters)
        else -> break
      }
    }

    // Without __typename no type condition can be tested, so a missing value throws an
    // IllegalStateException with this message.
    checkNotNull(__typename) { "__typename was not found" }
    // This test holds when __typename is among the listed names. For example,
    // "YaleSmartLockDetails" fails here and passes the next test, which leaves
    // onLornenoSmartLockDetails null.
    if (possibleTypes("LornenoSmartLockDetails").evaluate(customScalarAdapters.adapterContext.variables(), __typename, customScalarAdapters.adapterContext, null)) {
      // The scan above has already moved past fields, so the reader goes back to the start of the
      // object before DeviceSiteAdapter reads it.
      reader.rewind()
      onLornenoSmartLockDetails =  DeviceSiteAdapter.fromJson(reader, customScalarAdapters)
    }

    if (possibleTypes("YaleSmartLockDetails").evaluate(customScalarAdapters.adapterContext.variables(), __typename, customScalarAdapters.adapterContext, null)) {
      reader.rewind()
      onYaleSmartLockDetails =  LockInfoAdapter.fromJson(reader, customScalarAdapters)
    }

    return SmartLockFragment.Details(
      __typename = __typename,
      onLornenoSmartLockDetails = onLornenoSmartLockDetails,
        onYaleSmartLockDetails = onYaleSmartLockDetails
    )
  }

  override fun toJson(writer: JsonWriter, customScalarAdapters: CustomScalarAdapters, `value`: SmartLockFragment.Details) {
    writeDetails(writer, customScalarAdapters, value)
  }

  fun writeDetails(
    jsonWriter: JsonWriter,
    customScalarAdapters: CustomScalarAdapters,
    value: SmartLockFragment.Details
  ) {
    jsonWriter.name("__typename")
    StringAdapter.toJson(jsonWriter, customScalarAdapters, value.__typename)
    val onLornenoSmartLockDetails = value.onLornenoSmartLockDetails
    if (onLornenoSmartLockDetails != null) {
      DeviceSiteAdapter.toJson(jsonWriter, customScalarAdapters, onLornenoSmartLockDetails)
    }
    val onYaleSmartLockDetails = value.onYaleSmartLockDetails
    if (onYaleSmartLockDetails != null) {
      LockInfoAdapter.toJson(jsonWriter, customScalarAdapters, onYaleSmartLockDetails)
    }
  }
}
