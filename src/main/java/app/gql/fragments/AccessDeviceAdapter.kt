/*
 * Converts a device object between JSON and TenantDoorReleaseFragment.Device. fromJson reads
 * __typename first. Only for the eight listed device types does it rewind and let
 * DeviceFragmentAdapter parse the same object. write emits __typename and then the fragment's
 * fields when there are any.
 */
package app.gql.fragments

import com.apollographql.apollo3.api.Adapter
import com.apollographql.apollo3.api.CustomScalarAdapters
import com.apollographql.apollo3.api.StringAdapter
import com.apollographql.apollo3.api.evaluate
import com.apollographql.apollo3.api.json.JsonReader
import com.apollographql.apollo3.api.json.JsonWriter
import com.apollographql.apollo3.api.possibleTypes

object AccessDeviceAdapter : Adapter<TenantDoorReleaseFragment.Device> {
  private val TYPENAME_LIST = listOf("__typename")

  override fun fromJson(reader: JsonReader, customScalarAdapters: CustomScalarAdapters): TenantDoorReleaseFragment.Device {
    var typename: String? = null
    var deviceFragment: DeviceFragment? = null

    while (true) {
      when (reader.selectName(TYPENAME_LIST)) {
        0 -> typename = StringAdapter.fromJson(reader, customScalarAdapters)
        else -> break
      }
    }

    // A missing __typename throws IllegalStateException here, before the type check runs.
    checkNotNull(typename) { "__typename was not found" }

    // DeviceFragment
    if (possibleTypes("CloudBasedAccessController", "Elevator", "FrontDeskStation", "Intercom", "KeyLocker", "Keypad",
            "RemoteLock", "SmartLock").evaluate(customScalarAdapters.adapterContext.variables(), typename,
            customScalarAdapters.adapterContext, null)) {
      // This point is reached only when the typename is listed, for example "Keypad"; an unlisted
      // typename leaves deviceFragment null. Rewinding returns to the start of the object so
      // DeviceFragmentAdapter also sees the fields the __typename scan moved past.
      reader.rewind()
      deviceFragment = DeviceFragmentAdapter.fromJson(reader, customScalarAdapters)
    }

    return TenantDoorReleaseFragment.Device(
        __typename = typename,
        deviceFragment = deviceFragment
    )
  }

  override fun toJson(writer: JsonWriter, customScalarAdapters: CustomScalarAdapters, value: TenantDoorReleaseFragment.Device) =
    write(writer, customScalarAdapters, value)

  fun write(
    writer: JsonWriter,
    customScalarAdapters: CustomScalarAdapters,
    value: TenantDoorReleaseFragment.Device
  ) {
    writer.name("__typename")
    StringAdapter.toJson(writer, customScalarAdapters, value.__typename)
    // With no fragment, only __typename is written.
    value.deviceFragment?.let { DeviceFragmentAdapter.toJson(writer, customScalarAdapters, it) }
  }
}
