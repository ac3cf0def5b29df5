/*
 * Builds, once during class initialization, the compiled selection tree for the
 * acknowledgePrivacyPolicy mutation field. The field takes one input argument assembled from the
 * version and clientMutationId operation variables and selects only clientMutationId back from the
 * payload. The static block builds the inner list before the outer one, and the getter hands out
 * that same prebuilt list on every call.
 */
package app.graphql.operations;

import com.apollographql.apollo3.api.CompiledSelection;
import com.apollographql.apollo3.api.CompiledArgument;
import com.apollographql.apollo3.api.CompiledField;
import com.apollographql.apollo3.api.CompiledVariable;

import analytics.pairs.PairKt;

import app.graphql.schema.AcknowledgePrivacyPolicyPayloadType;
import app.graphql.schema.StringType;

import kotlin.collections.CollectionsKt;
import kotlin.collections.MapsKt;

import java.util.List;

public final class AcknowledgePrivacyPolicySelections {
    public static final AcknowledgePrivacyPolicySelections instance = new AcknowledgePrivacyPolicySelections();

    private static final List acknowledgePrivacyPolicyField;
    private static final List clientMutationIdField;

    public static final int version = 8;

    private AcknowledgePrivacyPolicySelections() {
    }

    static {
        // Built first because the mutation field below embeds this list as its selection set.
        clientMutationIdField = CollectionsKt.listOf(new CompiledField.Builder("clientMutationId", StringType.Companion.getType()).build());

        // Each input-object key maps to a CompiledVariable, which names an operation variable
        // rather than carrying a value.
        acknowledgePrivacyPolicyField = CollectionsKt.listOf(new CompiledField.Builder("acknowledgePrivacyPolicy", AcknowledgePrivacyPolicyPayloadType.Companion.getType()).arguments(CollectionsKt.listOf(new CompiledArgument.Builder("input", MapsKt.mapOf(PairKt.pair("version", new CompiledVariable("version")), PairKt.pair("clientMutationId", new CompiledVariable("clientMutationId")))).build())).selections(clientMutationIdField).build());
    }

    public final List<CompiledSelection> getAcknowledgePrivacyPolicyField() {
        return acknowledgePrivacyPolicyField;
    }
};
