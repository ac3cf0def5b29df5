/*
 * Builds the compiled selection tree for the updateTenant mutation. Its input holds
 * clientMutationId, tenantId and a nested tenantAttributes object, and its payload selection is
 * clientMutationId alone. The getter returns the list made once in the static block.
 */
package app.graphql.operations;

import com.apollographql.apollo3.api.CompiledSelection;
import com.apollographql.apollo3.api.CompiledArgument;
import com.apollographql.apollo3.api.CompiledField;
import com.apollographql.apollo3.api.CompiledVariable;

import analytics.pairs.PairKt;

import app.graphql.schema.StringType;
import app.graphql.schema.UpdateTenantPayloadType;

import kotlin.collections.CollectionsKt;
import kotlin.collections.MapsKt;

import java.util.List;

public final class UpdateTenantSelections {
    public static final UpdateTenantSelections instance = new UpdateTenantSelections();

    private static final List updateTenantField;
    private static final List clientMutationIdField;

    public static final int version = 8;

    private UpdateTenantSelections() {
    }

    static {
        // Leaf list, built first because updateTenantField embeds it.
        clientMutationIdField = CollectionsKt.listOf(new CompiledField.Builder("clientMutationId", StringType.Companion.getType()).build());

        // tenantAttributes is a map nested inside the input map. The four attribute variables
        // (awayMessage, firstName, lastName and phoneNumber) are therefore sent as one sub-object
        // rather than as top-level input fields.
        updateTenantField = CollectionsKt.listOf(new CompiledField.Builder("updateTenant", UpdateTenantPayloadType.Companion.getType()).arguments(CollectionsKt.listOf(new CompiledArgument.Builder("input", MapsKt.mapOf(PairKt.pair("clientMutationId", new CompiledVariable("clientMutationId")), PairKt.pair("tenantId", new CompiledVariable("tenantId")), PairKt.pair("tenantAttributes", MapsKt.mapOf(PairKt.pair("awayMessage", new CompiledVariable("awayMessage")), PairKt.pair("firstName", new CompiledVariable("firstName")), PairKt.pair("lastName", new CompiledVariable("lastName")), PairKt.pair("phoneNumber", new CompiledVariable("phoneNumber")))))).build())).selections(clientMutationIdField).build());
    }

    public final List<CompiledSelection> getUpdateTenantField() {
        return updateTenantField;
    }
};
