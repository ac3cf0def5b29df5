/*
 * Builds the compiled selection tree for the createVehicle mutation. The input carries
 * clientMutationId, tenantId and the vehicle data, and the payload selects clientMutationId, the
 * error codes and the created vehicle's fields. The static block builds the inner lists first
 * (vehicle, then error code, then payload) so each outer field can embed a finished list. The
 * getter exposes only the outermost list.
 */
package app.graphql.operations;

import com.apollographql.apollo3.api.CompiledArgument;
import com.apollographql.apollo3.api.CompiledField;
import com.apollographql.apollo3.api.CompiledFragment;
import com.apollographql.apollo3.api.CompiledGraphQL;
import com.apollographql.apollo3.api.CompiledListType;
import com.apollographql.apollo3.api.CompiledNotNullType;
import com.apollographql.apollo3.api.CompiledSelection;
import com.apollographql.apollo3.api.CompiledVariable;
import com.elnorel.gql.denizen.type.VehicleErrorCodeEnum;

import analytics.pairs.PairKt;

import app.graphql.schema.CreateVehiclePayloadType;
import app.graphql.schema.StringType;
import app.graphql.schema.VehicleErrorType;
import app.graphql.schema.VehicleType;

import app.gql.selections.VehicleFields;

import kotlin.collections.CollectionsKt;
import kotlin.collections.MapsKt;

import java.util.List;

public final class CreateVehicleSelections {
    public static final CreateVehicleSelections instance = new CreateVehicleSelections();

    private static final List createVehicleField;
    private static final List payloadSelections;
    private static final List errorCodeField;
    private static final List vehicleSelections;

    public static final int version = 8;

    private CreateVehicleSelections() {
    }

    static {
        // Pairs __typename with a Vehicle type-condition fragment, so the fields from
        // VehicleFields are applied only when the returned object's type is Vehicle.
        vehicleSelections = CollectionsKt.listOf(new CompiledSelection[]{new CompiledField.Builder("__typename", new CompiledNotNullType(StringType.Companion.getType())).build(), new CompiledFragment.Builder("Vehicle", CollectionsKt.listOf("Vehicle")).selections(VehicleFields.INSTANCE.getFields()).build()});
        errorCodeField = CollectionsKt.listOf(new CompiledField.Builder("code", VehicleErrorCodeEnum.Companion.getType()).build());
        // errors is typed as a non-null list of non-null VehicleError items, so a payload always
        // carries a list, possibly empty, while vehicle stays nullable.
        payloadSelections = CollectionsKt.listOf(new CompiledField[]{new CompiledField.Builder("clientMutationId", StringType.Companion.getType()).build(), new CompiledField.Builder("errors", new CompiledNotNullType(new CompiledListType(new CompiledNotNullType(VehicleErrorType.Companion.getType())))).selections(errorCodeField).build(), new CompiledField.Builder("vehicle", VehicleType.Companion.getType()).selections(vehicleSelections).build()});
        // The input key named input reads the operation variable named vehicle, not one named
        // input, so the vehicle data comes from the vehicle variable.
        createVehicleField = CollectionsKt.listOf(new CompiledField.Builder("createVehicle", CreateVehiclePayloadType.Companion.getType()).arguments(CollectionsKt.listOf(new CompiledArgument.Builder("input", MapsKt.mapOf(PairKt.pair("clientMutationId", new CompiledVariable("clientMutationId")), PairKt.pair("tenantId", new CompiledVariable("tenantId")), PairKt.pair("input", new CompiledVariable("vehicle")))).build())).selections(payloadSelections).build());
    }

    public final List<CompiledSelection> getCreateVehicleField() {
        return createVehicleField;
    }
};
