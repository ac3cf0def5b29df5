/*
 * Lists the five fields read from a geofence: id, center latitude and longitude, and a radius
 * given as a unit plus a whole-number value. Every field is wrapped in CompiledNotNullType, so the
 * schema promises a value for each.
 */
package app.gql.selections;

import kotlin.collections.CollectionsKt;
import com.apollographql.apollo3.api.CompiledField;
import com.apollographql.apollo3.api.CompiledGraphQL;
import com.apollographql.apollo3.api.CompiledNotNullType;
import com.apollographql.apollo3.api.CompiledSelection;
import com.elnorel.gql.denizen.type.DistanceUnitEnum;

import app.graphql.schema.FloatType;
import app.graphql.schema.IdType;
import app.graphql.schema.IntType;

import java.util.List;

public final class GeofenceFields {
    public static final GeofenceFields INSTANCE = new GeofenceFields();

    private static final List<CompiledSelection> __root;
    public static final int version = 8;

    static {
        // There are no child lists, so this class depends on no other selection class and can
        // initialize on its own. BuildingFields embeds it.
        __root = CollectionsKt.listOf(new CompiledField[]{new CompiledField.Builder("id", new CompiledNotNullType(IdType.Companion.getType())).build(), new CompiledField.Builder("centerLatitude", new CompiledNotNullType(FloatType.Companion.getType())).build(), new CompiledField.Builder("centerLongitude", new CompiledNotNullType(FloatType.Companion.getType())).build(), new CompiledField.Builder("radiusUnit", new CompiledNotNullType(DistanceUnitEnum.Companion.getType())).build(), new CompiledField.Builder("radiusValue", new CompiledNotNullType(IntType.Companion.getType())).build()});
    }

    private GeofenceFields() {
    }

    /**
     * Same list instance each call.
     */
    public final List<CompiledSelection> getSelections() {
        return __root;
    }
}
