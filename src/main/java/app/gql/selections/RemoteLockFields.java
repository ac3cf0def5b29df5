/*
 * Lists the flat fields read from a remote lock. It has no nested objects, so it needs no child
 * lists and no other selection class.
 */
package app.gql.selections;

import kotlin.collections.CollectionsKt;
import com.apollographql.apollo3.api.CompiledField;
import com.apollographql.apollo3.api.CompiledGraphQL;
import com.apollographql.apollo3.api.CompiledListType;
import com.apollographql.apollo3.api.CompiledNotNullType;
import com.apollographql.apollo3.api.CompiledSelection;
import com.elnorel.gql.denizen.type.RemoteLockCapabilitiesEnum;

import app.graphql.schema.BooleanType;
import app.graphql.schema.IdType;
import app.graphql.schema.IntType;
import app.graphql.schema.StringType;

import java.util.List;

public final class RemoteLockFields {
    public static final RemoteLockFields INSTANCE = new RemoteLockFields();

    private static final List<CompiledSelection> __root;
    public static final int version = 8;

    static {
        // id and atUnitDoors are non-null. legacyDeviceId is a nullable Int. capabilities may be
        // absent as a list, but it never holds a null element.
        __root = CollectionsKt.listOf(new CompiledField[]{new CompiledField.Builder("id", new CompiledNotNullType(IdType.Companion.getType())).build(), new CompiledField.Builder("name", StringType.Companion.getType()).build(), new CompiledField.Builder("legacyDeviceId", IntType.Companion.getType()).build(), new CompiledField.Builder("capabilities", new CompiledListType(new CompiledNotNullType(RemoteLockCapabilitiesEnum.Companion.getType()))).build(), new CompiledField.Builder("atUnitDoors", new CompiledNotNullType(BooleanType.Companion.getType())).build()});
    }

    private RemoteLockFields() {
    }

    /**
     * Every call returns the same list.
     */
    public final List<CompiledSelection> getSelections() {
        return __root;
    }
}
