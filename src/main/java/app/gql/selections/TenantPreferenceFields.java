/*
 * Lists the call and notification preference fields read for a tenant. All of them are scalars or
 * enums, so there are no nested selections and no dependence on other selection classes.
 */
package app.gql.selections;

import kotlin.collections.CollectionsKt;
import com.apollographql.apollo3.api.CompiledField;
import com.apollographql.apollo3.api.CompiledGraphQL;
import com.apollographql.apollo3.api.CompiledListType;
import com.apollographql.apollo3.api.CompiledNotNullType;
import com.apollographql.apollo3.api.CompiledSelection;
import com.elnorel.gql.denizen.type.TenantCallPreferenceEnum;
import com.elnorel.gql.denizen.type.TenantNotificationPreferenceEnum;

import app.graphql.schema.BooleanType;

import java.util.List;

public final class TenantPreferenceFields {
    public static final TenantPreferenceFields INSTANCE = new TenantPreferenceFields();

    private static final List<CompiledSelection> __root;
    public static final int version = 8;

    static {
        // call is a single nullable enum, and doNotDisturb is a nullable boolean. doorOpen and
        // message share one enum type; each may be absent as a list but never holds a null
        // element.
        __root = CollectionsKt.listOf(new CompiledField[]{new CompiledField.Builder("call", TenantCallPreferenceEnum.Companion.getType()).build(), new CompiledField.Builder("doNotDisturb", BooleanType.Companion.getType()).build(), new CompiledField.Builder("doorOpen", new CompiledListType(new CompiledNotNullType(TenantNotificationPreferenceEnum.Companion.getType()))).build(), new CompiledField.Builder("message", new CompiledListType(new CompiledNotNullType(TenantNotificationPreferenceEnum.Companion.getType()))).build()});
    }

    private TenantPreferenceFields() {
    }

    /**
     * Same instance returned every call.
     */
    public final List<CompiledSelection> getSelections() {
        return __root;
    }
}
