/*
 * Reads and writes TenantMessageFragment.OnDevice, whose only field is a nullable name. fromJson
 * loops until selectName returns anything but 0. toJson writes just the name pair, with no object
 * begin or end, so it can write inside an object the caller has already opened.
 */
package app.gql.fragments

import com.apollographql.apollo3.api.Adapter
import com.apollographql.apollo3.api.CustomScalarAdapters
import com.apollographql.apollo3.api.NullableStringAdapter
import com.apollographql.apollo3.api.json.JsonReader
import com.apollographql.apollo3.api.json.JsonWriter

object OnDeviceAdapter : Adapter<TenantMessageFragment.OnDevice> {
	override fun fromJson(reader: JsonReader, customScalarAdapters: CustomScalarAdapters): TenantMessageFragment.OnDevice {
		var name: String? = null

		while (true) {
			when (reader.selectName(FIELD_NAMES)) {
				0 -> name = NullableStringAdapter.fromJson(reader, customScalarAdapters)
				else -> {break}
			}
		}

		// When no name field is found, the result is OnDevice with name null rather than an error.
		return TenantMessageFragment.OnDevice(
			name = name
		)
	}

	override fun toJson(writer: JsonWriter, customScalarAdapters: CustomScalarAdapters, value: TenantMessageFragment.OnDevice) {
		writer.name("name")
		NullableStringAdapter.toJson(writer, customScalarAdapters, value.name)
	}

	private val FIELD_NAMES: List<String> = listOf("name")
}
