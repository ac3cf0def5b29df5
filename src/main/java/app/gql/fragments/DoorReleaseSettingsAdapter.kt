/*
 * Converts between a JSON object with the fields enabled, required and types and an MfaSettings
 * value for the Apollo runtime. fromJson matches each incoming name against FIELD_NAMES, hands the
 * value to that field's adapter and stops once selectName returns no known index. toJson writes
 * the same three fields in a fixed order. The only state the two methods share is the read-only
 * list of names.
 */
package app.gql.fragments

import app.gql.adapter.UserMultiFactorAuthenticationTypesAdapter
import com.apollographql.apollo3.api.Adapter
import com.apollographql.apollo3.api.BooleanAdapter
import com.apollographql.apollo3.api.CustomScalarAdapters
import com.apollographql.apollo3.api.json.JsonReader
import com.apollographql.apollo3.api.json.JsonWriter
import com.apollographql.apollo3.api.list
import com.elnorel.gql.denizen.type.UserMultiFactorAuthenticationTypesEnum

@Suppress("NAME_SHADOWING", "UNUSED_ANONYMOUS_PARAMETER", "LocalVariableName",
    "RemoveExplicitTypeArguments", "NestedLambdaShadowedImplicitParameter", "PropertyName",
    "RedundantVisibilityModifier", "RedundantUnitReturnType", "RemoveRedundantQualifierName",
    "UNUSED_PARAMETER", "unused", "DEPRECATION")
public object DoorReleaseSettingsAdapter : Adapter<MfaSettings> {
    private val FIELD_NAMES: List<String> = listOf(
            "enabled",
            "required",
            "types",
            )

    public override fun fromJson(reader: JsonReader, customScalarAdapters: CustomScalarAdapters):
            MfaSettings {
        // Each field starts as null so that a field missing from the object stays null and is
        // caught below.
        var enabled: Boolean? = null
        var required: Boolean? = null
        var types: List<UserMultiFactorAuthenticationTypesEnum>? = null
        // Fields may arrive in any order because each pass dispatches on the index selectName
        // returns.
        while (true) {
            when (reader.selectName(FIELD_NAMES)) {
                0 -> enabled = BooleanAdapter.fromJson(reader, customScalarAdapters)
                1 -> required = BooleanAdapter.fromJson(reader, customScalarAdapters)
                // list() turns the enum adapter into one for a JSON array, giving a Kotlin list in
                // array order.
                2 -> types = UserMultiFactorAuthenticationTypesAdapter.list().fromJson(reader,
                    customScalarAdapters)
                else -> break
            }
        }
        // The !! checks make all three fields mandatory: if any never appeared, a
        // NullPointerException is thrown rather than a partial MfaSettings being built.
        return MfaSettings(
            enabled = enabled!!,
            required = required!!,
            types = types!!
        )
    }

    public override fun toJson(
            writer: JsonWriter,
            customScalarAdapters: CustomScalarAdapters,
            `value`: MfaSettings
    ) {
        // Only names and values are written here, with no beginObject or endObject, so the caller
        // must already have opened the enclosing object.
        writer.name("enabled")
        BooleanAdapter.toJson(writer, customScalarAdapters, value.enabled)
        writer.name("required")
        BooleanAdapter.toJson(writer, customScalarAdapters, value.required)
        writer.name("types")
        UserMultiFactorAuthenticationTypesAdapter.list().toJson(writer,
            customScalarAdapters, value.types)
    }

}
