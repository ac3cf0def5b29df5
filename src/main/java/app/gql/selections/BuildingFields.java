package app.gql.selections;

import com.apollographql.apollo3.api.CompiledArgument;
import com.apollographql.apollo3.api.CompiledField;
import com.apollographql.apollo3.api.CompiledFragment;
import com.apollographql.apollo3.api.CompiledGraphQL;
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

/**
 * Building selection. Because of intercomBleDeviceKey, an operation that includes it must declare
 * a $userDeviceId variable.
 */
public final class BuildingFields {
    public static final BuildingFields INSTANCE = new BuildingFields();

    private static final List<CompiledSelection> __root;

    private static final List<CompiledSelection> __geofence;
    public static final int version = 8;

    static {
        // The geofence fields apply only when __typename is Geofence.
        __geofence = kotlin.collections.m_2.q(new CompiledSelection[]{new CompiledField.Builder("__typename", CompiledGraphQL._notNull(StringType.INSTANCE.getType())).build(), new CompiledFragment.Builder("Geofence", kotlin.collections.m_2.e("Geofence")).selections(GeofenceFields.INSTANCE.getSelections()).build()});
        // Only id and suspended are non-null, and everything else may be null.
        // intercomBleDeviceKey takes its userDeviceId argument from the operation variable of the
        // same name, not from a literal.
        __root = kotlin.collections.m_2.q(new CompiledField[]{new CompiledField.Builder("id", CompiledGraphQL._notNull(IdType.INSTANCE.getType())).build(), new CompiledField.Builder("guid", StringType.INSTANCE.getType()).build(), new CompiledField.Builder("name", StringType.INSTANCE.getType()).build(), new CompiledField.Builder("capabilities", CompiledGraphQL._list(CompiledGraphQL._notNull(BuildingCapabilitiesEnum.Companion.getType()))).build(), new CompiledField.Builder("enabledIntegrations", CompiledGraphQL._list(CompiledGraphQL._notNull(IntegrationsEnum.Companion.getType()))).build(), new CompiledField.Builder("contactLabel", StringType.INSTANCE.getType()).build(), new CompiledField.Builder("contactPhoneNumber", StringType.INSTANCE.getType()).build(), new CompiledField.Builder("timeZone", StringType.INSTANCE.getType()).build(), new CompiledField.Builder("amenityReservationsFeeStrategy", AmenityReservationsFeeStrategiesEnum.Companion.getType()).build(), new CompiledField.Builder("virtualKeysDurationPeriod", IntType.INSTANCE.getType()).build(), new CompiledField.Builder("suspended", CompiledGraphQL._notNull(BooleanType.INSTANCE.getType())).build(), new CompiledField.Builder("geofence", GeofenceType.INSTANCE.getType()).selections(__geofence).build(), new CompiledField.Builder("intercomBleDeviceKey", StringType.INSTANCE.getType()).arguments(kotlin.collections.m_2.e(new CompiledArgument.Builder("userDeviceId", new CompiledVariable("userDeviceId")).build())).build()});
    }

    private BuildingFields() {
    }

    /**
     * The same list is returned on every call.
     */
    public final List<CompiledSelection> getSelections() {
        return __root;
    }
}
