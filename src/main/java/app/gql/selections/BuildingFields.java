/*
 * Builds the selection list for a building: scalar settings, capability and integration enums, a
 * geofence sub-object and one field that takes an argument. The geofence child list is assigned
 * before the root list that embeds it. The geofence fields come from GeofenceFields, so loading
 * this class also loads that one.
 */
package app.gql.selections;

import kotlin.collections.CollectionsKt;
import com.apollographql.apollo3.api.CompiledArgument;
import com.apollographql.apollo3.api.CompiledField;
import com.apollographql.apollo3.api.CompiledFragment;
import com.apollographql.apollo3.api.CompiledGraphQL;
import com.apollographql.apollo3.api.CompiledListType;
import com.apollographql.apollo3.api.CompiledNotNullType;
import com.apollographql.apollo3.api.CompiledSelection;
import com.apollographql.apollo3.api.CompiledVariable;
import com.elnorel.gql.denizen.type.AmenityReservationsFeeStrategiesEnum;
import com.elnorel.gql.denizen.type.BuildingCapabilitiesEnum;
import com.elnorel.gql.denizen.type.IntegrationsEnum;

import app.graphql.schema.BooleanType;
import app.graphql.schema.GeofenceType;
import app.graphql.schema.IdType;
import app.graphql.schema.IntType;
import app.graphql.schema.StringType;

import java.util.List;

public final class BuildingFields {
    public static final BuildingFields INSTANCE = new BuildingFields();

    private static final List<CompiledSelection> __root;

    /**
     * Holds __typename plus a fragment that applies GeofenceFields' selections only when the
     * object's type name is Geofence.
     */
    private static final List<CompiledSelection> __geofence;
    public static final int version = 8;

    static {
        // Must run before the root list is built, because the root list passes __geofence to
        // selections() and an unassigned static would be null.
        __geofence = CollectionsKt.listOf(new CompiledSelection[]{new CompiledField.Builder("__typename", new CompiledNotNullType(StringType.Companion.getType())).build(), new CompiledFragment.Builder("Geofence", CollectionsKt.listOf("Geofence")).selections(GeofenceFields.INSTANCE.getSelections()).build()});
        // Apart from id, suspended is the only non-null field. intercomBleDeviceKey is the only
        // field with an argument, and its value is not fixed here. It is read from the operation
        // variable userDeviceId when a request runs, so any operation using this selection must
        // define that variable.
        __root = CollectionsKt.listOf(new CompiledField[]{new CompiledField.Builder("id", new CompiledNotNullType(IdType.Companion.getType())).build(), new CompiledField.Builder("guid", StringType.Companion.getType()).build(), new CompiledField.Builder("name", StringType.Companion.getType()).build(), new CompiledField.Builder("capabilities", new CompiledListType(new CompiledNotNullType(BuildingCapabilitiesEnum.Companion.getType()))).build(), new CompiledField.Builder("enabledIntegrations", new CompiledListType(new CompiledNotNullType(IntegrationsEnum.Companion.getType()))).build(), new CompiledField.Builder("contactLabel", StringType.Companion.getType()).build(), new CompiledField.Builder("contactPhoneNumber", StringType.Companion.getType()).build(), new CompiledField.Builder("timeZone", StringType.Companion.getType()).build(), new CompiledField.Builder("amenityReservationsFeeStrategy", AmenityReservationsFeeStrategiesEnum.Companion.getType()).build(), new CompiledField.Builder("virtualKeysDurationPeriod", IntType.Companion.getType()).build(), new CompiledField.Builder("suspended", new CompiledNotNullType(BooleanType.Companion.getType())).build(), new CompiledField.Builder("geofence", GeofenceType.Companion.getType()).selections(__geofence).build(), new CompiledField.Builder("intercomBleDeviceKey", StringType.Companion.getType()).arguments(CollectionsKt.listOf(new CompiledArgument.Builder("userDeviceId", new CompiledVariable("userDeviceId")).build())).build()});
    }

    private BuildingFields() {
    }

    /**
     * Every call returns the same shared list.
     */
    public final List<CompiledSelection> getSelections() {
        return __root;
    }
}
