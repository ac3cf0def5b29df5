/*
 * Converts DeviceFragment to and from Apollo JSON. fromJson reads __typename and name in one pass.
 * Only if the typename passes the possible-types check does it rewind the reader and read the
 * whole object again through IdFragmentAdapter to fill nodeFragment. toJson writes both fields and
 * then, when present, the fragment's fields into the same object.
 */
package app.gql.fragments

import com.apollographql.apollo3.api.Adapter
import com.apollographql.apollo3.api.NullableStringAdapter
import com.apollographql.apollo3.api.StringAdapter
import com.apollographql.apollo3.api.CustomScalarAdapters
import com.apollographql.apollo3.api.evaluate
import com.apollographql.apollo3.api.json.JsonReader
import com.apollographql.apollo3.api.json.JsonWriter
import com.apollographql.apollo3.api.possibleTypes

public object DeviceFragmentAdapter : Adapter<DeviceFragment> {
  /**
   * selectName returns indices into this list, and the when branches below match on them, so its
   * order must stay in step with those branches.
   */
  private val RESPONSE_NAMES: List<String> = listOf("__typename", "name")

  public override fun fromJson(reader: JsonReader, customScalarAdapters: CustomScalarAdapters):
      DeviceFragment {
    // Stays null when the typename is not a possible type, which DeviceFragment allows.
    var nodeFragment: NodeFragment? = null
    var typename: String? = null
    var name: String? = null
    while (true) {
      // Any result other than 0 or 1 ends the loop; a repeated key overwrites the earlier value.
      when (reader.selectName(RESPONSE_NAMES)) {
        0 -> typename = StringAdapter.fromJson(reader, customScalarAdapters)

        1 -> name = NullableStringAdapter.fromJson(reader, customScalarAdapters)

        else -> break
      }
    }

    // The typename is needed both for the result and for the possible-types test below.
    if (typename == null) throw IllegalStateException("__typename was not found")

    // The node fragment is read only when the typename is one of its possible types
    if (possibleTypes("AccessPoint", "Address",
        "AmenityKeyLocker", "AmenityPolicy", "AmenitySpace", "AnonymousReservation", "AppleDevice",
        "Building", "Call", "CloudBasedAccessController", "CustomKeychain", "DoorRelease",
        "SollaviaMobileCredential", "Elevator", "FrontDeskStation", "GoogleDevice", "Intercom",
        "KeyLocker", "Keypad", "LicensePlate", "LicensePlateIssuer", "NotificationPreference",
        "OneTimeKeychain", "Pin", "RecurringKeychain", "RemoteLock", "Reservation", "Role",
        "SmartLock", "Tenant", "TextMessage", "TimeRestriction", "Unit", "User", "Vehicle",
        "VirtualFob", "VirtualKey", "PeltaLin", "VoiceMessage").evaluate(customScalarAdapters.adapterContext.variables(), typename,
        customScalarAdapters.adapterContext, null)) {
      // The first pass has consumed the fields, so the reader goes back to the object's start for
      // the fragment adapter.
      reader.rewind()
      nodeFragment = IdFragmentAdapter.fromJson(reader, customScalarAdapters)
    }
    return DeviceFragment(
      __typename = typename,
      name = name,
      nodeFragment = nodeFragment
    )
  }

  public override fun toJson(
    writer: JsonWriter,
    customScalarAdapters: CustomScalarAdapters,
    `value`: DeviceFragment,
  ) {
    writer.name("__typename")
    StringAdapter.toJson(writer, customScalarAdapters, value.__typename)

    writer.name("name")
    NullableStringAdapter.toJson(writer, customScalarAdapters, value.name)

    // With a null nodeFragment only __typename and name are written.
    if (value.nodeFragment != null) {
      IdFragmentAdapter.toJson(writer, customScalarAdapters, value.nodeFragment)
    }
  }
}
