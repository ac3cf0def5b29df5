/*
 * Selects one mobileCredential field, called with a fixed brand argument, and reads extra fields
 * only for one credential type. The three lists are built bottom-up: first the fragment's fields,
 * then __typename plus the fragment, then the root field that wraps them with the argument.
 */
package app.gql.selections;

import kotlin.collections.CollectionsKt;
import com.apollographql.apollo3.api.CompiledArgument;
import com.apollographql.apollo3.api.CompiledField;
import com.apollographql.apollo3.api.CompiledFragment;
import com.apollographql.apollo3.api.CompiledGraphQL;
import com.apollographql.apollo3.api.CompiledNotNullType;
import com.apollographql.apollo3.api.CompiledSelection;

import app.graphql.schema.IdType;
import app.graphql.schema.MobileCredentialType;
import app.graphql.schema.StringType;

import java.util.List;

public final class MobileCredentialField {
    public static final MobileCredentialField INSTANCE = new MobileCredentialField();

    private static final List<CompiledSelection> __root;

    /**
     * Fields applied through the fragment. id and status are non-null; credentialIdentifier, brand
     * and verificationToken may be null.
     */
    private static final List<CompiledField> __sollaviaMobileCredential;

    private static final List<CompiledSelection> __mobileCredential;
    public static final int version = 8;

    static {
        __sollaviaMobileCredential = CollectionsKt.listOf(new CompiledField[]{new CompiledField.Builder("id", new CompiledNotNullType(IdType.Companion.getType())).build(), new CompiledField.Builder("credentialIdentifier", StringType.Companion.getType()).build(), new CompiledField.Builder("brand", StringType.Companion.getType()).build(), new CompiledField.Builder("verificationToken", StringType.Companion.getType()).build(), new CompiledField.Builder("status", new CompiledNotNullType(StringType.Companion.getType())).build()});
        // Fields are returned only when __typename is SollaviaMobileCredential. Any other
        // credential type yields only __typename.
        __mobileCredential = CollectionsKt.listOf(new CompiledSelection[]{new CompiledField.Builder("__typename", new CompiledNotNullType(StringType.Companion.getType())).build(), new CompiledFragment.Builder("SollaviaMobileCredential", CollectionsKt.listOf("SollaviaMobileCredential")).selections(__sollaviaMobileCredential).build()});
        // The brand argument is a literal, not a variable, so every request built from this
        // selection asks for the same brand. The field type comes from
        // MobileCredentialType.INSTANCE rather than a Companion lookup.
        __root = CollectionsKt.listOf(new CompiledField.Builder("mobileCredential", MobileCredentialType.INSTANCE.getType()).arguments(CollectionsKt.listOf(new CompiledArgument.Builder("brand", "sollavia").build())).selections(__mobileCredential).build());
    }

    private MobileCredentialField() {
    }

    /**
     * The root holds this one field only.
     */
    public final List<CompiledSelection> getSelections() {
        return __root;
    }
}
