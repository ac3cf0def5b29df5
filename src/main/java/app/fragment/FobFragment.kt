/*
 * An immutable fragment with a required id and identifier, an optional brand, and an untyped
 * blockedAt value.
 */
package app.fragment

import com.apollographql.apollo3.api.Executable

data class FobFragment(
    val id: String,
    val brand: String?,
    val identifier: String,
    val blockedAt: Any?
) : Executable.Data {
    override fun toString(): String =
        "FobFragment(id=$id, brand=$brand, identifier=$identifier, blockedAt=$blockedAt)"
}
