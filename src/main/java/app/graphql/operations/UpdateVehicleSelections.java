/*
 * Builds once the Apollo compiled selections for an updateVehicle field. It sends an input object
 * built from the clientMutationId, tenantId, vehicleId and vehicle variables, and it reads back
 * clientMutationId, a list of error codes and the vehicle through the shared VehicleFields
 * selections. The error and vehicle lists are assigned before the payload list that nests them,
 * and the payload before the root field, because each qualified read through instance would
 * otherwise capture null.
 */
package app.graphql.operations;

import app.gql.selections.VehicleFields;
import app.graphql.schema.StringType;
import app.graphql.schema.UpdateVehiclePayloadType;
import app.graphql.schema.VehicleErrorType;
import app.graphql.schema.VehicleType;
import analytics.pairs.PairKt;
import com.apollographql.apollo3.api.CompiledArgument;
import com.apollographql.apollo3.api.CompiledField;
import com.apollographql.apollo3.api.CompiledFragment;
import com.apollographql.apollo3.api.CompiledGraphQL;
import com.apollographql.apollo3.api.CompiledListType;
import com.apollographql.apollo3.api.CompiledNotNullType;
import com.apollographql.apollo3.api.CompiledSelection;
import com.apollographql.apollo3.api.CompiledVariable;
import com.elnorel.gql.denizen.type.VehicleErrorCodeEnum;
import kotlin.Pair;
import kotlin.collections.CollectionsKt;
import kotlin.collections.MapsKt;

import java.util.List;

public final class UpdateVehicleSelections {
  public static final UpdateVehicleSelections INSTANCE;

  private static final List<CompiledSelection> errorSelections;

  private static final List<CompiledSelection> vehicleFragmentSelections;

  private static final List<CompiledSelection> payloadSelections;

  private static final List<CompiledSelection> updateVehicleSelections;

  public static final int version = 8;

  private UpdateVehicleSelections() {
  }

  static {
    UpdateVehicleSelections instance = new UpdateVehicleSelections();
    INSTANCE = instance;
    // Each error contributes only its code, a nullable value of the vehicle error code enum.
    errorSelections = CollectionsKt.listOf((new CompiledField.Builder("code", VehicleErrorCodeEnum.Companion.getType())).build());
    vehicleFragmentSelections = CollectionsKt.listOf(new CompiledSelection[]{(new CompiledField.Builder("__typename", new CompiledNotNullType(StringType.Companion.getType()))).build(), (new CompiledFragment.Builder("Vehicle", CollectionsKt.listOf("Vehicle"))).selections(VehicleFields.INSTANCE.getFields()).build()});
    // errors is typed [VehicleError!]!, so a response always has the list, possibly empty, with no
    // null entries, while vehicle is nullable.
    payloadSelections = CollectionsKt.listOf(new CompiledField[]{(new CompiledField.Builder("clientMutationId", StringType.Companion.getType())).build(), (new CompiledField.Builder("errors", new CompiledNotNullType(new CompiledListType(new CompiledNotNullType(VehicleErrorType.Companion.getType()))))).selections(instance.errorSelections).build(), (new CompiledField.Builder("vehicle", VehicleType.Companion.getType())).selections(instance.vehicleFragmentSelections).build()});
    // The vehicle variable is sent under the nested key input, so the argument reads input:
    // {clientMutationId, tenantId, vehicleId, input: vehicle}; the other three keys match their
    // variable names.
    updateVehicleSelections = CollectionsKt.listOf((new CompiledField.Builder("updateVehicle", UpdateVehiclePayloadType.Companion.getType())).arguments(CollectionsKt.listOf((new CompiledArgument.Builder("input", MapsKt.mapOf(new Pair[]{PairKt.pair("clientMutationId", new CompiledVariable("clientMutationId")), PairKt.pair("tenantId", new CompiledVariable("tenantId")), PairKt.pair("vehicleId", new CompiledVariable("vehicleId")), PairKt.pair("input", new CompiledVariable("vehicle"))}))).build())).selections(instance.payloadSelections).build());
  }

  public List<CompiledSelection> getSelections() {
    return updateVehicleSelections;
  }

}
