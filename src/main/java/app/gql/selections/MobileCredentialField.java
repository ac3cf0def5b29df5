package app.gql.selections;

import com.apollographql.apollo3.api.CompiledArgument;
import com.apollographql.apollo3.api.CompiledField;
import com.apollographql.apollo3.api.CompiledFragment;
import com.apollographql.apollo3.api.CompiledGraphQL;
import com.apollographql.apollo3.api.CompiledSelection;

import app.graphql.schema.IdType;
import app.graphql.schema.MobileCredentialType;
import app.graphql.schema.StringType;

import java.util.List;

/**
 * Selects the mobile credential field with a fixed brand argument, so an operation using it needs
 * no variable for the brand.
 */
public final class MobileCredentialField {
    public static final MobileCredentialField INSTANCE = new MobileCredentialField();

    private static final List<CompiledSelection> __root;

    private static final List<CompiledField> __sollaviaMobileCredential;

    private static final List<CompiledSelection> __mobileCredential;
    public static final int version = 8;

    static {
        // Only id and status are non-null. credentialIdentifier, brand and verificationToken may
        // be null.
        __sollaviaMobileCredential = kotlin.collections.m_2.q(new CompiledField[]{new CompiledField.Builder("id", CompiledGraphQL._notNull(IdType.INSTANCE.getType())).build(), new CompiledField.Builder("credentialIdentifier", StringType.INSTANCE.getType()).build(), new CompiledField.Builder("brand", StringType.INSTANCE.getType()).build(), new CompiledField.Builder("verificationToken", StringType.INSTANCE.getType()).build(), new CompiledField.Builder("status", CompiledGraphQL._notNull(StringType.INSTANCE.getType())).build()});
        // Fields are returned only when __typename is SollaviaMobileCredential. Any other
        // credential type yields only __typename.
        __mobileCredential = kotlin.collections.m_2.q(new CompiledSelection[]{new CompiledField.Builder("__typename", CompiledGraphQL._notNull(StringType.INSTANCE.getType())).build(), new CompiledFragment.Builder("SollaviaMobileCredential", kotlin.collections.m_2.e("SollaviaMobileCredential")).selections(__sollaviaMobileCredential).build()});
        // The brand argument is a string literal, not a CompiledVariable, so it cannot be changed
        // per request.
        __root = kotlin.collections.m_2.e(new CompiledField.Builder("mobileCredential", MobileCredentialType.INSTANCE.getType()).arguments(kotlin.collections.m_2.e(new CompiledArgument.Builder("brand", "sollavia").build())).selections(__mobileCredential).build());
    }

    private MobileCredentialField() {
    }

    public final List<CompiledSelection> getSelections() {
        return __root;
    }
}
