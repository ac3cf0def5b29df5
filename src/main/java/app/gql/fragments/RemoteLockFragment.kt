/*
 * Data holder for remote lock fields: only id and atUnitDoors are non-null, so parsing must supply
 * both.
 */
package app.gql.fragments

import com.apollographql.apollo3.api.Executable
import com.elnorel.gql.denizen.type.RemoteLockCapabilitiesEnum

data class RemoteLockFragment(
	val id: String,
	val name: String?,
	val legacyDeviceId: Int?,
	val capabilities: List<RemoteLockCapabilitiesEnum>?,
	val atUnitDoors: Boolean
) : Executable.Data
