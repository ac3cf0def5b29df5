package app.gql.selections;

import com.apollographql.apollo3.api.CompiledField;
import com.apollographql.apollo3.api.CompiledGraphQL;
import com.apollographql.apollo3.api.CompiledSelection;
import com.elnorel.gql.denizen.type.DistanceUnitEnum;

import app.graphql.schema.FloatType;
import app.graphql.schema.IdType;
import app.graphql.schema.IntType;

import java.util.List;

/**
 * Geofence selection. All five fields are non-null, so when a geofence is present its centre and
 * radius are always complete.
 */
public final class GeofenceFields {
    public static final GeofenceFields INSTANCE = new GeofenceFields();

    private static final List<CompiledSelection> __root;
    public static final int version = 8;

    static {
        // radiusValue is an integer whose meaning depends on radiusUnit. For example, 100 has no
        // fixed distance until it is read together with its unit.
        __root = kotlin.collections.m_2.q(new CompiledField[]{new CompiledField.Builder("id", CompiledGraphQL._notNull(IdType.INSTANCE.getType())).build(), new CompiledField.Builder("centerLatitude", CompiledGraphQL._notNull(FloatType.INSTANCE.getType())).build(), new CompiledField.Builder("centerLongitude", CompiledGraphQL._notNull(FloatType.INSTANCE.getType())).build(), new CompiledField.Builder("radiusUnit", CompiledGraphQL._notNull(DistanceUnitEnum.Companion.getType())).build(), new CompiledField.Builder("radiusValue", CompiledGraphQL._notNull(IntType.INSTANCE.getType())).build()});
    }

    private GeofenceFields() {
    }

    public final List<CompiledSelection> getSelections() {
        return __root;
    }
}
