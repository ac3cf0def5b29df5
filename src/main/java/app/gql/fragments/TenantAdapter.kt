/*
 * Builds a TenantFragment from the members of one JSON object and writes it back, handing each of
 * sixteen keys to a scalar or nested adapter. Scalars go through the built-in String, Boolean and
 * Any adapters. The unit, building and notificationPreference keys go to TypedUnitAdapter,
 * BuildingAdapter and NotificationPreferenceAdapter, each wrapped in obj(true).nullable().
 * fromJson collects values into null-initialised locals and checks the required ones only when
 * constructing the result, so keys may arrive in any order.
 */
package app.gql.fragments

import com.apollographql.apollo3.api.Adapter
import com.apollographql.apollo3.api.BooleanAdapter
import com.apollographql.apollo3.api.CustomScalarAdapters
import com.apollographql.apollo3.api.NullableAnyAdapter
import com.apollographql.apollo3.api.NullableBooleanAdapter
import com.apollographql.apollo3.api.NullableStringAdapter
import com.apollographql.apollo3.api.StringAdapter
import com.apollographql.apollo3.api.json.JsonReader
import com.apollographql.apollo3.api.json.JsonWriter
import com.apollographql.apollo3.api.nullable
import com.apollographql.apollo3.api.obj

object TenantAdapter : Adapter<TenantFragment> {
    /**
     * Each name's position is the index the when in fromJson matches on; for example, index 9 is
     * geofenceEnabled. Inserting a name shifts every later branch.
     */
    private val RESPONSE_NAMES: List<String> = listOf<String>("id", "firstName", "lastName", "name",
            "inactiveAfter", "awayMessage", "pinCode", "legacyPinCode", "deliveryPassEnabled",
            "geofenceEnabled", "virtualKeyEnabled", "virtualFobEntryEnabled",
            "maintenanceRequestsEnabled", "unit", "building", "notificationPreference")

    override fun fromJson(reader: JsonReader, customScalarAdapters: CustomScalarAdapters): TenantFragment {
        var id: String? = null
        var firstName: String? = null
        var lastName: String? = null
        var name: String? = null
        var inactiveAfter: Any? = null
        var awayMessage: String? = null
        var pinCode: String? = null
        var legacyPinCode: String? = null
        var deliveryPassEnabled: Boolean? = null
        var geofenceEnabled: Boolean? = null
        var virtualKeyEnabled: Boolean? = null
        var virtualFobEntryEnabled: Boolean? = null
        var maintenanceRequestsEnabled: Boolean? = null
        var unit: TenantFragment.Unit? = null
        var building: TenantFragment.Building2? = null
        var notificationPreference: TenantFragment.NotificationPreference? = null
        // Each selectName result from 0 to 15 assigns one local and anything else exits the loop.
        // Values for keys that never appeared remain null.
        while (true) {
            when (reader.selectName(RESPONSE_NAMES)) {
                // id and the four flags at indices 9 to 12 use non-null adapters, matching the !!
                // checks at construction. Every other scalar accepts JSON null.
                0 -> id = StringAdapter.fromJson(reader, customScalarAdapters)
                1 -> firstName = NullableStringAdapter.fromJson(reader, customScalarAdapters)
                2 -> lastName = NullableStringAdapter.fromJson(reader, customScalarAdapters)
                3 -> name = NullableStringAdapter.fromJson(reader, customScalarAdapters)
                // NullableAnyAdapter returns whatever JSON value is present, such as a string,
                // number, list or map, without typing it. That is why inactiveAfter is Any? and
                // callers must inspect its shape themselves.
                4 -> inactiveAfter = NullableAnyAdapter.fromJson(reader,
                        customScalarAdapters)
                5 -> awayMessage = NullableStringAdapter.fromJson(reader,
                        customScalarAdapters)
                6 -> pinCode = NullableStringAdapter.fromJson(reader, customScalarAdapters)
                7 -> legacyPinCode = NullableStringAdapter.fromJson(reader,
                        customScalarAdapters)
                8 -> deliveryPassEnabled = NullableBooleanAdapter.fromJson(reader,
                        customScalarAdapters)
                9 -> geofenceEnabled = BooleanAdapter.fromJson(reader, customScalarAdapters)
                10 -> virtualKeyEnabled = BooleanAdapter.fromJson(reader,
                        customScalarAdapters)
                11 -> virtualFobEntryEnabled = BooleanAdapter.fromJson(reader,
                        customScalarAdapters)
                12 -> maintenanceRequestsEnabled = BooleanAdapter.fromJson(reader,
                        customScalarAdapters)
                // obj(true) opens the nested object and buffers it. TypedUnitAdapter needs that
                // buffering because it rewinds to reread the same object after taking __typename.
                // nullable() lets a JSON null unit become a null property.
                13 -> unit =
                        TypedUnitAdapter.obj(true).nullable().fromJson(reader, customScalarAdapters)
                14 -> building =
                        BuildingAdapter.obj(true).nullable().fromJson(reader, customScalarAdapters)
                15 -> notificationPreference =
                        NotificationPreferenceAdapter.obj(true).nullable().fromJson(reader,
                                customScalarAdapters)
                else -> break
            }
        }

        // A response lacking id, geofenceEnabled, virtualKeyEnabled, virtualFobEntryEnabled or
        // maintenanceRequestsEnabled fails here with a NullPointerException from !!. Arguments are
        // evaluated in order, so an object holding only id fails first on geofenceEnabled.
        return TenantFragment(
                id = id!!,
                firstName = firstName,
                lastName = lastName,
                name = name,
                inactiveAfter = inactiveAfter,
                awayMessage = awayMessage,
                pinCode = pinCode,
                legacyPinCode = legacyPinCode,
                deliveryPassEnabled = deliveryPassEnabled,
                geofenceEnabled = geofenceEnabled!!,
                virtualKeyEnabled = virtualKeyEnabled!!,
                virtualFobEntryEnabled = virtualFobEntryEnabled!!,
                maintenanceRequestsEnabled = maintenanceRequestsEnabled!!,
                unit = unit,
                building = building,
                notificationPreference = notificationPreference
                )
    }

    /**
     * Writes fields in the same order as RESPONSE_NAMES. The nullable adapters emit JSON null
     * rather than omitting a key, so the output always contains all sixteen names.
     */
    override fun toJson(
        writer: JsonWriter,
        customScalarAdapters: CustomScalarAdapters,
        value: TenantFragment,
    ) {
        writer.name("id")
        StringAdapter.toJson(writer, customScalarAdapters, value.id)
        writer.name("firstName")
        NullableStringAdapter.toJson(writer, customScalarAdapters, value.firstName)
        writer.name("lastName")
        NullableStringAdapter.toJson(writer, customScalarAdapters, value.lastName)
        writer.name("name")
        NullableStringAdapter.toJson(writer, customScalarAdapters, value.name)
        writer.name("inactiveAfter")
        NullableAnyAdapter.toJson(writer, customScalarAdapters, value.inactiveAfter)
        writer.name("awayMessage")
        NullableStringAdapter.toJson(writer, customScalarAdapters, value.awayMessage)
        writer.name("pinCode")
        NullableStringAdapter.toJson(writer, customScalarAdapters, value.pinCode)
        writer.name("legacyPinCode")
        NullableStringAdapter.toJson(writer, customScalarAdapters, value.legacyPinCode)
        writer.name("deliveryPassEnabled")
        NullableBooleanAdapter.toJson(writer, customScalarAdapters,
                value.deliveryPassEnabled)
        writer.name("geofenceEnabled")
        BooleanAdapter.toJson(writer, customScalarAdapters, value.geofenceEnabled)
        writer.name("virtualKeyEnabled")
        BooleanAdapter.toJson(writer, customScalarAdapters, value.virtualKeyEnabled)
        writer.name("virtualFobEntryEnabled")
        BooleanAdapter.toJson(writer, customScalarAdapters, value.virtualFobEntryEnabled)
        writer.name("maintenanceRequestsEnabled")
        BooleanAdapter.toJson(writer, customScalarAdapters,
                value.maintenanceRequestsEnabled)
        // Nested values use the same obj(true).nullable() wrappers as fromJson, so each one is
        // written inside its own braces or as null.
        writer.name("unit")
        TypedUnitAdapter.obj(true).nullable().toJson(writer, customScalarAdapters,
                value.unit)
        writer.name("building")
        BuildingAdapter.obj(true).nullable().toJson(writer, customScalarAdapters,
                value.building)
        writer.name("notificationPreference")
        NotificationPreferenceAdapter.obj(true).nullable().toJson(writer,
                customScalarAdapters, value.notificationPreference)
    }

}
