package app.gql.selections;

import com.apollographql.apollo3.api.CompiledField;
import com.apollographql.apollo3.api.CompiledGraphQL;
import com.apollographql.apollo3.api.CompiledSelection;
import com.elnorel.gql.denizen.type.RemoteLockCapabilitiesEnum;

import app.graphql.schema.BooleanType;
import app.graphql.schema.IdType;
import app.graphql.schema.IntType;
import app.graphql.schema.StringType;

import java.util.List;

/**
 * Remote lock selection. Only id and atUnitDoors are non-null.
 */
public final class RemoteLockFields {
    public static final RemoteLockFields INSTANCE = new RemoteLockFields();

    private static final List<CompiledSelection> __root;
    public static final int version = 8;

    static {
        // legacyDeviceId is a nullable Int, so it may be absent even when id is present.
        __root = kotlin.collections.m_2.q(new CompiledField[]{new CompiledField.Builder("id", CompiledGraphQL._notNull(IdType.INSTANCE.getType())).build(), new CompiledField.Builder("name", StringType.INSTANCE.getType()).build(), new CompiledField.Builder("legacyDeviceId", IntType.INSTANCE.getType()).build(), new CompiledField.Builder("capabilities", CompiledGraphQL._list(CompiledGraphQL._notNull(RemoteLockCapabilitiesEnum.Companion.getType()))).build(), new CompiledField.Builder("atUnitDoors", CompiledGraphQL._notNull(BooleanType.INSTANCE.getType())).build()});
    }

    private RemoteLockFields() {
    }

    public final List<CompiledSelection> getSelections() {
        return __root;
    }
}
