/*
 * Converts RemoteLockFragment to and from JSON field by field. fromJson stores each value in a
 * nullable local, using the index selectName gives from FIELD_NAMES, and stops at the first index
 * outside the list. It then builds the fragment. toJson writes the same five names in the same
 * order, with no object begin or end of its own.
 */
package app.gql.fragments

import app.gql.adapter.RemoteLockCapabilitiesAdapter
import com.apollographql.apollo3.api.Adapter
import com.apollographql.apollo3.api.BooleanAdapter
import com.apollographql.apollo3.api.CustomScalarAdapters
import com.apollographql.apollo3.api.NullableIntAdapter
import com.apollographql.apollo3.api.NullableStringAdapter
import com.apollographql.apollo3.api.StringAdapter
import com.apollographql.apollo3.api.json.JsonReader
import com.apollographql.apollo3.api.json.JsonWriter
import com.apollographql.apollo3.api.list
import com.apollographql.apollo3.api.nullable
import com.elnorel.gql.denizen.type.RemoteLockCapabilitiesEnum

object RemoteLockFragmentAdapter : Adapter<RemoteLockFragment> {
	override fun fromJson(reader: JsonReader, customScalarAdapters: CustomScalarAdapters): RemoteLockFragment {
		var id: String? = null
		var name: String? = null
		var legacyDeviceId: Int? = null
		var capabilities: List<RemoteLockCapabilitiesEnum>? = null
		var atUnitDoors: Boolean? = null
		while (true) {
			when (reader.selectName(FIELD_NAMES)) {
				0 -> id = StringAdapter.fromJson(reader, customScalarAdapters)
				1 -> name = NullableStringAdapter.fromJson(reader, customScalarAdapters)
				2 -> legacyDeviceId = NullableIntAdapter.fromJson(reader, customScalarAdapters)
				// list().nullable() wraps the element adapter: a JSON null gives null, and an
				// array of two entries gives a list of two enums.
				3 -> capabilities =
					RemoteLockCapabilitiesAdapter.list().nullable().fromJson(reader, customScalarAdapters)
				4 -> atUnitDoors = BooleanAdapter.fromJson(reader, customScalarAdapters)
				else -> {break}
			}
		}
		// id and atUnitDoors use !!, so a response missing either one throws NullPointerException;
		// name, legacyDeviceId and capabilities default to null.
		return RemoteLockFragment(
			id = id!!,
			name = name,
			legacyDeviceId = legacyDeviceId,
			capabilities = capabilities,
			atUnitDoors = atUnitDoors!!
		)
	}

	override fun toJson(writer: JsonWriter, customScalarAdapters: CustomScalarAdapters, value: RemoteLockFragment) {
		writer.name("id")
		StringAdapter.toJson(writer, customScalarAdapters, value.id)
		writer.name("name")
		NullableStringAdapter.toJson(writer, customScalarAdapters, value.name)
		writer.name("legacyDeviceId")
		NullableIntAdapter.toJson(writer, customScalarAdapters, value.legacyDeviceId)
		writer.name("capabilities")
		RemoteLockCapabilitiesAdapter.list().nullable().toJson(writer, customScalarAdapters, value.capabilities)
		writer.name("atUnitDoors")
		BooleanAdapter.toJson(writer, customScalarAdapters, value.atUnitDoors)
	}

	/**
	 * Each name's position is its branch number in fromJson, so reordering this list means
	 * reordering the when branches too.
	 */
	private val FIELD_NAMES: List<String> = listOf("id", "name", "legacyDeviceId", "capabilities", "atUnitDoors")
}
