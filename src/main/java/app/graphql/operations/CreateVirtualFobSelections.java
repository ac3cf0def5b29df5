/*
 * Builds the compiled selection tree for the createVirtualFob mutation. It passes five operation
 * variables through one input object and selects clientMutationId and digitizationReference from
 * the payload. Both lists are made once in the static block, payload first, and the getter returns
 * the outer one.
 */
package app.graphql.operations;

import com.apollographql.apollo3.api.CompiledSelection;
import com.apollographql.apollo3.api.CompiledArgument;
import com.apollographql.apollo3.api.CompiledField;
import com.apollographql.apollo3.api.CompiledGraphQL;
import com.apollographql.apollo3.api.CompiledNotNullType;
import com.apollographql.apollo3.api.CompiledVariable;

import analytics.pairs.PairKt;

import app.graphql.schema.CreateVirtualFobPayloadType;
import app.graphql.schema.StringType;

import kotlin.collections.CollectionsKt;
import kotlin.collections.MapsKt;

import java.util.List;

public final class CreateVirtualFobSelections {
    public static final CreateVirtualFobSelections instance = new CreateVirtualFobSelections();

    private static final List createVirtualFobField;
    private static final List payloadSelections;

    public static final int version = 8;

    private CreateVirtualFobSelections() {
    }

    static {
        // digitizationReference is wrapped in CompiledNotNullType while clientMutationId is not,
        // so only the reference is declared always present in a returned payload.
        payloadSelections = CollectionsKt.listOf(new CompiledField[]{new CompiledField.Builder("clientMutationId", StringType.Companion.getType()).build(), new CompiledField.Builder("digitizationReference", new CompiledNotNullType(StringType.Companion.getType())).build()});

        // legacyUserDeviceId and userDeviceId are sent side by side, and each of the five keys
        // reads a variable of the same name.
        createVirtualFobField = CollectionsKt.listOf(new CompiledField.Builder("createVirtualFob", CreateVirtualFobPayloadType.Companion.getType()).arguments(CollectionsKt.listOf(new CompiledArgument.Builder("input", MapsKt.mapOf(PairKt.pair("clientMutationId", new CompiledVariable("clientMutationId")), PairKt.pair("deviceProvisioningBlob", new CompiledVariable("deviceProvisioningBlob")), PairKt.pair("legacyUserDeviceId", new CompiledVariable("legacyUserDeviceId")), PairKt.pair("tenantId", new CompiledVariable("tenantId")), PairKt.pair("userDeviceId", new CompiledVariable("userDeviceId")))).build())).selections(payloadSelections).build());
    }

    public final List<CompiledSelection> getCreateVirtualFobField() {
        return createVirtualFobField;
    }
};
