/*
 * Builds, at class load, the compiled selection tree for the callElevator mutation field. Its
 * input object takes clientMutationId, accessPointId and tenantId from operation variables of the
 * same names, and its payload selection is clientMutationId alone. The getter returns the shared
 * list built in the static block.
 */
package app.graphql.operations;

import com.apollographql.apollo3.api.CompiledSelection;
import com.apollographql.apollo3.api.CompiledArgument;
import com.apollographql.apollo3.api.CompiledField;
import com.apollographql.apollo3.api.CompiledVariable;

import analytics.pairs.PairKt;

import app.graphql.schema.CallElevatorPayloadType;
import app.graphql.schema.StringType;

import kotlin.collections.CollectionsKt;
import kotlin.collections.MapsKt;

import java.util.List;

public final class CallElevatorSelections {
    public static final CallElevatorSelections instance = new CallElevatorSelections();

    private static final List callElevatorField;
    private static final List clientMutationIdField;

    public static final int version = 8;

    private CallElevatorSelections() {
    }

    static {
        // Leaf selection list, assigned before callElevatorField because that field uses it as its
        // sub-selection.
        clientMutationIdField = CollectionsKt.listOf(new CompiledField.Builder("clientMutationId", StringType.Companion.getType()).build());

        // Every input key here matches its variable name, so renaming a variable in the operation
        // means changing the string passed to CompiledVariable too.
        callElevatorField = CollectionsKt.listOf(new CompiledField.Builder("callElevator", CallElevatorPayloadType.Companion.getType()).arguments(CollectionsKt.listOf(new CompiledArgument.Builder("input", MapsKt.mapOf(PairKt.pair("clientMutationId", new CompiledVariable("clientMutationId")), PairKt.pair("accessPointId", new CompiledVariable("accessPointId")), PairKt.pair("tenantId", new CompiledVariable("tenantId")))).build())).selections(clientMutationIdField).build());
    }

    public final List<CompiledSelection> getCallElevatorField() {
        return callElevatorField;
    }
};
