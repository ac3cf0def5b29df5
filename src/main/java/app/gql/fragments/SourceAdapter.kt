/*
 * Reads and writes TenantMessageFragment.Source, whose shape depends on __typename. fromJson reads
 * __typename first. If the type is one of the eight listed device types, it rewinds and lets
 * OnDeviceAdapter parse the same object into onDevice; for any other type, onDevice stays null.
 * toJson writes __typename and appends OnDeviceAdapter's fields only when onDevice is set.
 */
package app.gql.fragments

import com.apollographql.apollo3.api.Adapter
import com.apollographql.apollo3.api.CustomScalarAdapters
import com.apollographql.apollo3.api.StringAdapter
import com.apollographql.apollo3.api.evaluate
import com.apollographql.apollo3.api.json.JsonReader
import com.apollographql.apollo3.api.json.JsonWriter
import com.apollographql.apollo3.api.possibleTypes

object SourceAdapter : Adapter<TenantMessageFragment.Source> {
	override fun fromJson(reader: JsonReader, customScalarAdapters: CustomScalarAdapters): TenantMessageFragment.Source {
		var __typename: String? = null

		while (true) {
			when (reader.selectName(FIELD_NAMES)) {
				0 -> __typename = StringAdapter.fromJson(reader, customScalarAdapters)
				else -> {break}
			}
		}

		// A missing __typename is an error here, because that value decides whether the device
		// branch runs.
		if (__typename == null) {
			throw IllegalStateException("__typename was not found")
		}

		var onDevice_o: TenantMessageFragment.OnDevice? = null

		// Only device types carry the OnDevice fields
		if (possibleTypes("CloudBasedAccessController", "Elevator", "FrontDeskStation", "Intercom", "KeyLocker", "Keypad", "RemoteLock", "SmartLock").evaluate(customScalarAdapters.adapterContext.variables(), __typename, customScalarAdapters.adapterContext, null)) {
			// The loop above has already moved past the fields, so the reader goes back to the
			// object's start before OnDeviceAdapter searches it for name.
			reader.rewind()
			onDevice_o = OnDeviceAdapter.fromJson(reader, customScalarAdapters)
		}

		return TenantMessageFragment.Source(
			__typename = __typename,
			onDevice = onDevice_o
		)
	}

	override fun toJson(writer: JsonWriter, customScalarAdapters: CustomScalarAdapters, value: TenantMessageFragment.Source) {
		writer.name("__typename")
		StringAdapter.toJson(writer, customScalarAdapters, value.__typename)
		if (value.onDevice != null) {
			OnDeviceAdapter.toJson(writer, customScalarAdapters, value.onDevice)
		}
	}

	private val FIELD_NAMES: List<String> = listOf("__typename")
}
