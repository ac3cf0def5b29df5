/*
 * Reads and writes a call's device object as its __typename plus, for the eight device types
 * listed in fromJson, the device fragment taken from the same object. fromJson reads __typename,
 * rewinds, and passes the whole object to DeviceFragmentAdapter. The reader must therefore be
 * rewindable, which the obj(true) wrapper in TenantCallFragmentAdapter provides by buffering the
 * object. toJson writes __typename, then lets DeviceFragmentAdapter add its fields to that same
 * object.
 */
package app.gql.fragments

import com.apollographql.apollo3.api.Adapter
import com.apollographql.apollo3.api.CustomScalarAdapters
import com.apollographql.apollo3.api.StringAdapter
import com.apollographql.apollo3.api.evaluate
import com.apollographql.apollo3.api.json.JsonReader
import com.apollographql.apollo3.api.json.JsonWriter
import com.apollographql.apollo3.api.possibleTypes

object DeviceAdapter2 : Adapter<TenantCallFragment.Device> {
  private val RESPONSE_NAMES: List<String> = listOf(
    "__typename"
  )

  override fun fromJson(reader: JsonReader, customScalarAdapters: CustomScalarAdapters):
      TenantCallFragment.Device {
    var typename: String? = null
    while (true) {
      when (reader.selectName(RESPONSE_NAMES)) {
        0 -> typename = StringAdapter.fromJson(reader, customScalarAdapters)
        else -> break
      }
    }
    // A missing __typename fails here, because the type check below cannot run without it.
    if (typename == null) {
      throw IllegalStateException("__typename was not found")
    }
    // Device types that carry the device fragment's fields
    val condition_CloudBasedAccessController = possibleTypes(
      "CloudBasedAccessController",
      "Elevator",
      "FrontDeskStation",
      "Intercom",
      "KeyLocker",
      "Keypad",
      "RemoteLock",
      "SmartLock"
    )

    val condition_CloudBasedAccessController_Elevator_FrontDeskStation_Intercom_KeyLocker_Keypad_RemoteLock_SmartLock =
        condition_CloudBasedAccessController.evaluate(customScalarAdapters.adapterContext.variables(),
        typename, customScalarAdapters.adapterContext, null)

    // For example, typename Elevator evaluates true and the fragment is parsed, while an unlisted
    // typename leaves deviceFragment null.
    val deviceFragment = if (condition_CloudBasedAccessController_Elevator_FrontDeskStation_Intercom_KeyLocker_Keypad_RemoteLock_SmartLock) {
      // Rewinding lets the fragment adapter read the fields that the loop above skipped.
      reader.rewind()
      DeviceFragmentAdapter.fromJson(reader,
          customScalarAdapters)
    } else {
      null
    }
    return TenantCallFragment.Device(
      __typename = typename,
      deviceFragment = deviceFragment
    )
  }

  override fun toJson(
    writer: JsonWriter,
    customScalarAdapters: CustomScalarAdapters,
    `value`: TenantCallFragment.Device
  ) {
    writer.name("__typename")
    StringAdapter.toJson(writer, customScalarAdapters, value.__typename)
    if (value.deviceFragment != null) {
      DeviceFragmentAdapter.toJson(writer, customScalarAdapters, value.deviceFragment)
    }
  }
}
