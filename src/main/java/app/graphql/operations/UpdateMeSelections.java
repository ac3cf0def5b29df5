/*
 * Builds the compiled selection tree for the updateMe mutation. It sends an avatar id and
 * clientMutationId in one input object and reads back clientMutationId only. The static block
 * builds the leaf list first so the mutation field can embed it.
 */
package app.graphql.operations;

import com.apollographql.apollo3.api.CompiledSelection;
import com.apollographql.apollo3.api.CompiledArgument;
import com.apollographql.apollo3.api.CompiledField;
import com.apollographql.apollo3.api.CompiledVariable;

import analytics.pairs.PairKt;

import app.graphql.schema.StringType;
import app.graphql.schema.UpdateMePayloadType;

import kotlin.collections.CollectionsKt;
import kotlin.collections.MapsKt;

import java.util.List;

public final class UpdateMeSelections {
    public static final UpdateMeSelections instance = new UpdateMeSelections();

    private static final List updateMeField;
    private static final List clientMutationIdField;

    public static final int version = 8;

    private UpdateMeSelections() {
    }

    static {
        clientMutationIdField = CollectionsKt.listOf(new CompiledField.Builder("clientMutationId", StringType.Companion.getType()).build());

        // The input key avatarId reads the operation variable photoId, so the value comes from a
        // variable named photoId rather than avatarId.
        updateMeField = CollectionsKt.listOf(new CompiledField.Builder("updateMe", UpdateMePayloadType.Companion.getType()).arguments(CollectionsKt.listOf(new CompiledArgument.Builder("input", MapsKt.mapOf(PairKt.pair("avatarId", new CompiledVariable("photoId")), PairKt.pair("clientMutationId", new CompiledVariable("clientMutationId")))).build())).selections(clientMutationIdField).build());
    }

    public final List<CompiledSelection> getUpdateMeField() {
        return updateMeField;
    }
};
