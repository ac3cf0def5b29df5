/*
 * Message data where only id is required; source keeps __typename and, for device types, an
 * OnDevice with the name, filled by SourceAdapter.
 */
package app.gql.fragments

import com.apollographql.apollo3.api.Executable
import com.elnorel.gql.denizen.type.MessageOriginEnum

data class TenantMessageFragment(
	val id: String,
	val title: String?,
	val body: String?,
	val createdAt: Any?,
	val imageUrl: String?,
	val logoUrl: String?,
	val origin: MessageOriginEnum?,
	val source: Source?
) : Executable.Data {
	data class Source(
		val __typename: String,
		val onDevice: OnDevice?
	)

	data class OnDevice(
		val name: String?
	)
}
