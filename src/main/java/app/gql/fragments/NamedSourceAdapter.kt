/*
 * Converts AccessPointNameFragment to and from JSON. fromJson reads __typename and name by their
 * index in RESPONSE_NAMES and stops once selectName gives any other index. It then has
 * IdFragmentAdapter parse the same object into nodeFragment. toJson writes both fields, then lets
 * IdFragmentAdapter write into that same object.
 */
package app.gql.fragments

import com.apollographql.apollo3.api.Adapter
import com.apollographql.apollo3.api.CustomScalarAdapters
import com.apollographql.apollo3.api.NullableStringAdapter
import com.apollographql.apollo3.api.StringAdapter
import com.apollographql.apollo3.api.json.JsonReader
import com.apollographql.apollo3.api.json.JsonWriter

object NamedSourceAdapter : Adapter<AccessPointNameFragment> {
	override fun fromJson(reader: JsonReader, customScalarAdapters: CustomScalarAdapters): AccessPointNameFragment {
		var __typename: String? = null
		var name: String? = null
		while (true) {
			when (reader.selectName(RESPONSE_NAMES)) {
				0 -> __typename = StringAdapter.fromJson(reader, customScalarAdapters)
				1 -> name = NullableStringAdapter.fromJson(reader, customScalarAdapters)
				else -> {break}
			}
		}
		// The embedded fragment reads its own fields from the start of the object
		reader.rewind()
		val _nodeFragment = IdFragmentAdapter.fromJson(reader, customScalarAdapters)
		// __typename goes through !!, so a response without it throws NullPointerException, while
		// a missing name simply stays null.
		return AccessPointNameFragment(
			__typename = __typename!!,
			name = name,
			nodeFragment = _nodeFragment,
		)
	}

	override fun toJson(writer: JsonWriter, customScalarAdapters: CustomScalarAdapters, value: AccessPointNameFragment) {
		writer.name("__typename")
		StringAdapter.toJson(writer, customScalarAdapters, value.__typename)
		writer.name("name")
		NullableStringAdapter.toJson(writer, customScalarAdapters, value.name)
		// No name() call comes before this, so the embedded fragment's fields go straight into the
		// current object.
		IdFragmentAdapter.toJson(writer, customScalarAdapters, value.nodeFragment)
	}

	/**
	 * List position sets the branch numbers in fromJson: index 0 is __typename and index 1 is
	 * name.
	 */
	private val RESPONSE_NAMES: List<String> = listOf("__typename", "name")
}
