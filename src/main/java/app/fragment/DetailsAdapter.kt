/*
 * Maps the smart lock details object to and from JSON, filling a brand-specific part chosen by
 * __typename. fromJson reads __typename, then for each matching brand it rewinds so that brand's
 * adapter reads the same object again. toJson writes __typename and lets each non-null part add
 * its fields to that object. Callers wrap this adapter in obj(true), which supplies the braces and
 * the buffering that rewind relies on.
 */
package app.fragment

import com.apollographql.apollo3.api.Adapter
import com.apollographql.apollo3.api.CustomScalarAdapters
import com.apollographql.apollo3.api.StringAdapter
import com.apollographql.apollo3.api.evaluate
import com.apollographql.apollo3.api.json.JsonReader
import com.apollographql.apollo3.api.json.JsonWriter
import com.apollographql.apollo3.api.possibleTypes

object DetailsAdapter : Adapter<SmartLockFragment.Details> {
  private val RESPONSE_NAMES = listOf(
    "__typename"
  )

  override fun fromJson(reader: JsonReader, customScalarAdapters: CustomScalarAdapters):
      SmartLockFragment.Details {
    var _typename: String? = null
    loop@ while (true) {
      when (reader.selectName(RESPONSE_NAMES)) {
        0 -> _typename = StringAdapter.fromJson(reader, customScalarAdapters)
        else -> break@loop
      }
    }

    // Without __typename no brand can be matched, so parsing fails here.
    val __typename = _typename ?: throw IllegalStateException("__typename was not found")
    var onLornenoSmartLockDetails: SmartLockFragment.OnLornenoSmartLockDetails? = null
    if (possibleTypes("LornenoSmartLockDetails").evaluate(
          customScalarAdapters.adapterContext.variables(), __typename,
          customScalarAdapters.adapterContext, null)) {
      // Go back to the object's start so the Lorneno adapter reads its fields from the same
      // object.
      reader.rewind()
      onLornenoSmartLockDetails = OnLornenoSmartLockDetailsAdapter.fromJson(reader,
          customScalarAdapters)
    }
    // This check is separate from the Lorneno one, so with __typename "YaleSmartLockDetails" only
    // this part is filled and the other stays null.
    var onYaleSmartLockDetails: SmartLockFragment.OnYaleSmartLockDetails? = null
    if (possibleTypes("YaleSmartLockDetails").evaluate(
          customScalarAdapters.adapterContext.variables(), __typename,
          customScalarAdapters.adapterContext, null)) {
      // Needed because the typename pass, and maybe the Lorneno adapter, has already read past the
      // fields.
      reader.rewind()
      onYaleSmartLockDetails = OnYaleSmartLockDetailsAdapter.fromJson(reader, customScalarAdapters)
    }

    return SmartLockFragment.Details(
      __typename = __typename,
      onLornenoSmartLockDetails = onLornenoSmartLockDetails,
      onYaleSmartLockDetails = onYaleSmartLockDetails
    )
  }

  override fun toJson(
    writer: JsonWriter,
    customScalarAdapters: CustomScalarAdapters,
    value: SmartLockFragment.Details
  ) {
    writer.name("__typename")
    StringAdapter.toJson(writer, customScalarAdapters, value.__typename)
    // Brand adapters write no key or braces of their own, so their fields sit flat beside
    // __typename.
    if (value.onLornenoSmartLockDetails != null) {
      OnLornenoSmartLockDetailsAdapter.toJson(writer, customScalarAdapters,
          value.onLornenoSmartLockDetails)
    }
    if (value.onYaleSmartLockDetails != null) {
      OnYaleSmartLockDetailsAdapter.toJson(writer, customScalarAdapters, value.onYaleSmartLockDetails)
    }
  }
}
