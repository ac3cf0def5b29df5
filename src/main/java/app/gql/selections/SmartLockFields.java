/*
 * Lists the fields read from a smart lock, including a details union whose two members carry
 * different sets of identifiers. The two details field lists are built first. Next comes the union
 * list, which picks between them by type name, and last the root list that embeds it.
 */
package app.gql.selections;

import kotlin.collections.CollectionsKt;
import com.apollographql.apollo3.api.CompiledField;
import com.apollographql.apollo3.api.CompiledFragment;
import com.apollographql.apollo3.api.CompiledGraphQL;
import com.apollographql.apollo3.api.CompiledListType;
import com.apollographql.apollo3.api.CompiledNotNullType;
import com.apollographql.apollo3.api.CompiledSelection;
import com.elnorel.gql.denizen.type.SmartLockCapabilitiesEnum;

import app.graphql.schema.BooleanType;
import app.graphql.schema.IdType;
import app.graphql.schema.ISO8601DateTimeType;
import app.graphql.schema.IntType;
import app.graphql.schema.SmartLockDetailsUnionType;
import app.graphql.schema.StringType;

import java.util.List;

public final class SmartLockFields {
    public static final SmartLockFields INSTANCE = new SmartLockFields();

    private static final List<CompiledSelection> __root;

    /**
     * Union sub-selection: __typename decides which of the two fragment lists applies.
     */
    private static final List<CompiledSelection> __details;

    /**
     * Fields applied when __typename is LornenoSmartLockDetails.
     */
    private static final List<CompiledField> __details_LornenoSmartLockDetails;

    /**
     * Applied only when __typename matches the second details fragment: houseId, lockId and
     * serialNumber, all nullable strings.
     */
    private static final List<CompiledField> __details_YaleSmartLockDetails;
    public static final int version = 8;

    static {
        // Both detail lists must be assigned before __details is built, or selections() would
        // receive null.
        __details_LornenoSmartLockDetails = CollectionsKt.listOf(new CompiledField[]{new CompiledField.Builder("deviceId", StringType.Companion.getType()).build(), new CompiledField.Builder("siteId", StringType.Companion.getType()).build()});
        __details_YaleSmartLockDetails = CollectionsKt.listOf(new CompiledField[]{new CompiledField.Builder("houseId", StringType.Companion.getType()).build(), new CompiledField.Builder("lockId", StringType.Companion.getType()).build(), new CompiledField.Builder("serialNumber", StringType.Companion.getType()).build()});
        // For example, details whose type name matches the first fragment yield deviceId and
        // siteId. The second fragment yields houseId, lockId and serialNumber, and any other union
        // member yields only __typename.
        __details = CollectionsKt.listOf(new CompiledSelection[]{new CompiledField.Builder("__typename", new CompiledNotNullType(StringType.Companion.getType())).build(), new CompiledFragment.Builder("LornenoSmartLockDetails", CollectionsKt.listOf("LornenoSmartLockDetails")).selections(__details_LornenoSmartLockDetails).build(), new CompiledFragment.Builder("YaleSmartLockDetails", CollectionsKt.listOf("YaleSmartLockDetails")).selections(__details_YaleSmartLockDetails).build()});
        // id and four booleans (atUnitDoors, inSync, online, wifiEnabled) are non-null. name,
        // brand, legacyDeviceId, batteryLevel and the three timestamps may be null. capabilities
        // never holds null elements.
        __root = CollectionsKt.listOf(new CompiledField[]{new CompiledField.Builder("id", new CompiledNotNullType(IdType.Companion.getType())).build(), new CompiledField.Builder("name", StringType.Companion.getType()).build(), new CompiledField.Builder("brand", StringType.Companion.getType()).build(), new CompiledField.Builder("legacyDeviceId", IntType.Companion.getType()).build(), new CompiledField.Builder("capabilities", new CompiledListType(new CompiledNotNullType(SmartLockCapabilitiesEnum.Companion.getType()))).build(), new CompiledField.Builder("atUnitDoors", new CompiledNotNullType(BooleanType.Companion.getType())).build(), new CompiledField.Builder("inSync", new CompiledNotNullType(BooleanType.Companion.getType())).build(), new CompiledField.Builder("online", new CompiledNotNullType(BooleanType.Companion.getType())).build(), new CompiledField.Builder("wifiEnabled", new CompiledNotNullType(BooleanType.Companion.getType())).build(), new CompiledField.Builder("batteryLevel", IntType.Companion.getType()).build(), new CompiledField.Builder("accessLogSyncedAt", ISO8601DateTimeType.Companion.getType()).build(), new CompiledField.Builder("inSyncAt", ISO8601DateTimeType.Companion.getType()).build(), new CompiledField.Builder("outOfSyncAt", ISO8601DateTimeType.Companion.getType()).build(), new CompiledField.Builder("details", SmartLockDetailsUnionType.Companion.getType()).selections(__details).build()});
    }

    private SmartLockFields() {
    }

    /**
     * Returns the shared root list.
     */
    public final List<CompiledSelection> getSelections() {
        return __root;
    }
}
