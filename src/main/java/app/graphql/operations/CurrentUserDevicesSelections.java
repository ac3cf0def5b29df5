/*
 * Builds the compiled selection tree for a query that reads currentUser, then one page of its
 * devices connection, paged by the after and first variables, selecting pageInfo and the device
 * nodes. The static block assembles the lists bottom-up: device fragments, page info, the page,
 * the devices field, then currentUser. Each outer field embeds a list built before it. Only the
 * GoogleDevice member of the device union gets fields beyond __typename.
 */
package app.graphql.operations;

import com.apollographql.apollo3.api.CompiledArgument;
import com.apollographql.apollo3.api.CompiledField;
import com.apollographql.apollo3.api.CompiledFragment;
import com.apollographql.apollo3.api.CompiledGraphQL;
import com.apollographql.apollo3.api.CompiledListType;
import com.apollographql.apollo3.api.CompiledNotNullType;
import com.apollographql.apollo3.api.CompiledSelection;
import com.apollographql.apollo3.api.CompiledVariable;

import app.graphql.schema.PageInfoType;
import app.graphql.schema.StringType;
import app.graphql.schema.UserDeviceUnionConnectionType;
import app.graphql.schema.UserDeviceUnionType;
import app.graphql.schema.UserType;

import app.gql.selections.KeychainFields;
import app.gql.selections.PageInfoFields;

import kotlin.collections.CollectionsKt;

import java.util.List;

public final class CurrentUserDevicesSelections {
    public static final CurrentUserDevicesSelections instance = new CurrentUserDevicesSelections();

    private static final List currentUserField;
    private static final List devicesField;
    private static final List devicesPageSelections;
    private static final List googleDeviceNodesSelections;
    private static final List googleDeviceFragmentSelections;
    private static final List pageInfoSelections;

    public static final int version = 8;

    private CurrentUserDevicesSelections() {
    }

    static {
        // Inner level: __typename plus a GoogleDevice fragment holding the fields from
        // KeychainFields.
        googleDeviceFragmentSelections = CollectionsKt.listOf(new CompiledSelection[]{new CompiledField.Builder("__typename", new CompiledNotNullType(StringType.Companion.getType())).build(), new CompiledFragment.Builder("GoogleDevice", CollectionsKt.listOf("GoogleDevice")).selections(KeychainFields.INSTANCE.getSelections()).build()});
        // Wraps the inner list in a second GoogleDevice fragment, so KeychainFields sits two
        // fragment levels below nodes and each level selects __typename. A node of any other union
        // member resolves to __typename only.
        googleDeviceNodesSelections = CollectionsKt.listOf(new CompiledSelection[]{new CompiledField.Builder("__typename", new CompiledNotNullType(StringType.Companion.getType())).build(), new CompiledFragment.Builder("GoogleDevice", CollectionsKt.listOf("GoogleDevice")).selections(googleDeviceFragmentSelections).build()});
        pageInfoSelections = CollectionsKt.listOf(new CompiledSelection[]{new CompiledField.Builder("__typename", new CompiledNotNullType(StringType.Companion.getType())).build(), new CompiledFragment.Builder("PageInfo", CollectionsKt.listOf("PageInfo")).selections(PageInfoFields.INSTANCE.getSelections()).build()});
        // nodes is a nullable list of nullable union values, while pageInfo is non-null, so
        // pageInfo is declared present even when nodes is null.
        devicesPageSelections = CollectionsKt.listOf(new CompiledField[]{new CompiledField.Builder("nodes", new CompiledListType(UserDeviceUnionType.Companion.getType())).selections(googleDeviceNodesSelections).build(), new CompiledField.Builder("pageInfo", new CompiledNotNullType(PageInfoType.INSTANCE.getType())).selections(pageInfoSelections).build()});
        // Both paging arguments come from variables. devices is non-null, and it is the only field
        // selected under currentUser.
        devicesField = CollectionsKt.listOf(new CompiledField.Builder("devices", new CompiledNotNullType(UserDeviceUnionConnectionType.Companion.getType())).arguments(CollectionsKt.listOf(new CompiledArgument[]{new CompiledArgument.Builder("after", new CompiledVariable("after")).build(), new CompiledArgument.Builder("first", new CompiledVariable("first")).build()})).selections(devicesPageSelections).build());
        currentUserField = CollectionsKt.listOf(new CompiledField.Builder("currentUser", new CompiledNotNullType(UserType.Companion.getType())).selections(devicesField).build());
    }

    public final List<CompiledSelection> getCurrentUserField() {
        return currentUserField;
    }
};
