/*
 * Turns the members of one JSON object into a NotificationPreferenceFragment and back, handing
 * each of its four keys to a per-field adapter. The enum fields go through
 * TenantCallPreferenceAdapter and TenantNotificationPreferenceAdapter. The two list fields are
 * wrapped with list().nullable(), so a JSON null or an absent key leaves them null. The adapter
 * touches only the object's members, so the caller must already be positioned inside the object.
 */
package app.gql.fragments

import com.apollographql.apollo3.api.Adapter
import com.apollographql.apollo3.api.CustomScalarAdapters
import com.apollographql.apollo3.api.NullableBooleanAdapter
import com.apollographql.apollo3.api.json.JsonReader
import com.apollographql.apollo3.api.json.JsonWriter
import com.apollographql.apollo3.api.list
import com.apollographql.apollo3.api.nullable
import app.gql.adapter.TenantCallPreferenceAdapter
import app.gql.adapter.TenantNotificationPreferenceAdapter
import com.elnorel.gql.denizen.type.TenantCallPreferenceEnum
import com.elnorel.gql.denizen.type.TenantNotificationPreferenceEnum

object CallPreferencesAdapter : Adapter<NotificationPreferenceFragment> {
    /**
     * The position of each name in this list is the index that selectName returns, so the order
     * must match the when branches in fromJson.
     */
    private val RESPONSE_NAMES: List<String> = listOf<String>("call", "doNotDisturb", "doorOpen",
            "message")

    override fun fromJson(reader: JsonReader, customScalarAdapters: CustomScalarAdapters): NotificationPreferenceFragment {
        var call: TenantCallPreferenceEnum? = null
        var doNotDisturb: Boolean? = null
        var doorOpen: List<TenantNotificationPreferenceEnum>? = null
        var message: List<TenantNotificationPreferenceEnum>? = null
        // The loop ends on any selectName result other than 0 to 3. Keys that never appear keep
        // their null start value, which is accepted because every field of the fragment is
        // nullable.
        while (true) {
            when (reader.selectName(RESPONSE_NAMES)) {
                0 -> call =
                        TenantCallPreferenceAdapter.nullable().fromJson(reader, customScalarAdapters)
                1 -> doNotDisturb = NullableBooleanAdapter.fromJson(reader,
                        customScalarAdapters)
                2 -> doorOpen = TenantNotificationPreferenceAdapter.list().nullable().fromJson(reader,
                        customScalarAdapters)
                3 -> message = TenantNotificationPreferenceAdapter.list().nullable().fromJson(reader,
                        customScalarAdapters)
                else -> break
            }
        }

        return NotificationPreferenceFragment(
                call = call,
                doNotDisturb = doNotDisturb,
                doorOpen = doorOpen,
                message = message
                )
    }

    /**
     * Writes all four keys on every call and emits JSON null for null fields, so a round trip
     * through fromJson gives back an equal fragment.
     */
    override fun toJson(
        writer: JsonWriter,
        customScalarAdapters: CustomScalarAdapters,
        value: NotificationPreferenceFragment,
    ) {
        writer.name("call")
        TenantCallPreferenceAdapter.nullable().toJson(writer, customScalarAdapters,
                value.call)
        writer.name("doNotDisturb")
        NullableBooleanAdapter.toJson(writer, customScalarAdapters, value.doNotDisturb)
        writer.name("doorOpen")
        TenantNotificationPreferenceAdapter.list().nullable().toJson(writer, customScalarAdapters,
                value.doorOpen)
        writer.name("message")
        TenantNotificationPreferenceAdapter.list().nullable().toJson(writer, customScalarAdapters,
                value.message)
    }

}
