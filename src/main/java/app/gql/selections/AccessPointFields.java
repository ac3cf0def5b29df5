/*
 * Builds, once at class load, the tree of Apollo compiled selections listing every field read from
 * an access point, from scalars down to devices, reservations, schedules and building. The root
 * list is the entry point, and each object or union field hangs a child list built earlier in the
 * static block. Some child lists reuse selections held by other classes in this package. All lists
 * are static, so every caller of getSelections shares the same tree.
 */
package app.gql.selections;

import kotlin.collections.CollectionsKt;
import com.apollographql.apollo3.api.CompiledField;
import com.apollographql.apollo3.api.CompiledFragment;
import com.apollographql.apollo3.api.CompiledGraphQL;
import com.apollographql.apollo3.api.CompiledListType;
import com.apollographql.apollo3.api.CompiledNotNullType;
import com.apollographql.apollo3.api.CompiledSelection;
import com.elnorel.gql.denizen.type.AccessPointCapabilitiesEnum;

import app.graphql.schema.BooleanType;
import app.graphql.schema.BuildingType;
import app.graphql.schema.DeviceUnionConnectionType;
import app.graphql.schema.DeviceUnionType;
import app.graphql.schema.IdType;
import app.graphql.schema.IntType;
import app.graphql.schema.ReservationUnionConnectionType;
import app.graphql.schema.StringType;
import app.graphql.schema.TimeRestrictionType;

import java.util.List;

/**
 * Singleton holder: the constructor is private and empty, and all state lives in static fields set
 * by the static block.
 */
public final class AccessPointFields {
    /**
     * Created before the static block runs; this is harmless because the constructor reads no
     * fields.
     */
    public static final AccessPointFields INSTANCE = new AccessPointFields();

    /**
     * Same content as __doorOpenSchedules but a separate list object, so editing one leaves the
     * other unchanged.
     */
    private static final List<CompiledSelection> __accessTimes;

    private static final List<CompiledSelection> __building;

    /**
     * Wraps the device union in a connection's "nodes" field.
     */
    private static final List<CompiledSelection> __devices;

    /**
     * Applied only when a device's __typename is Intercom.
     */
    private static final List<CompiledField> __devices_readerFields;

    /**
     * Applied only to CloudBasedAccessController devices: a nullable list whose elements are never
     * null.
     */
    private static final List<CompiledField> __devices_readerSerialNumberFields;

    /**
     * __typename is always requested so the client can tell which union member arrived. For
     * example, an Intercom node yields id, name and serialNumber, a CloudBasedAccessController
     * yields readerSerialNumbers, and any other device type yields only __typename.
     */
    private static final List<CompiledSelection> __devices_selections;

    private static final List<CompiledSelection> __doorOpenSchedules;

    private static final List<CompiledSelection> __reservations;

    private static final List<CompiledSelection> __root;
    /**
     * A static final int with a constant initializer is a compile-time constant, so classes
     * compiled against it embed the value itself.
     */
    public static final int version = 8;

    static {
        // Order matters in this block: a list must be assigned before a later line passes it to
        // selections(). Reading a static field that has not been assigned yet gives null here
        // instead of a compile error.
        __doorOpenSchedules = CollectionsKt.listOf(new CompiledSelection[]{new CompiledField.Builder("__typename", new CompiledNotNullType(StringType.Companion.getType())).build(), new CompiledFragment.Builder("TimeRestriction", CollectionsKt.listOf("TimeRestriction")).selections(OperatingHoursFields.INSTANCE.getFields()).build()});
        __accessTimes = CollectionsKt.listOf(new CompiledSelection[]{new CompiledField.Builder("__typename", new CompiledNotNullType(StringType.Companion.getType())).build(), new CompiledFragment.Builder("TimeRestriction", CollectionsKt.listOf("TimeRestriction")).selections(OperatingHoursFields.INSTANCE.getFields()).build()});
        // Touching BuildingFields.INSTANCE first runs that class's static block, which in turn
        // loads GeofenceFields, so the building list is filled when it is embedded.
        __building = CollectionsKt.listOf(new CompiledSelection[]{new CompiledField.Builder("__typename", new CompiledNotNullType(StringType.Companion.getType())).build(), new CompiledFragment.Builder("Building", CollectionsKt.listOf("Building")).selections(BuildingFields.INSTANCE.getSelections()).build()});
        __devices_readerFields = CollectionsKt.listOf(new CompiledField[]{new CompiledField.Builder("id", new CompiledNotNullType(IdType.Companion.getType())).build(), new CompiledField.Builder("name", StringType.Companion.getType()).build(), new CompiledField.Builder("serialNumber", StringType.Companion.getType()).build()});
        __devices_readerSerialNumberFields = CollectionsKt.listOf(new CompiledField.Builder("readerSerialNumbers", new CompiledListType(new CompiledNotNullType(StringType.Companion.getType()))).build());
        __devices_selections = CollectionsKt.listOf(new CompiledSelection[]{new CompiledField.Builder("__typename", new CompiledNotNullType(StringType.Companion.getType())).build(), new CompiledFragment.Builder("Intercom", CollectionsKt.listOf("Intercom")).selections(__devices_readerFields).build(), new CompiledFragment.Builder("CloudBasedAccessController", CollectionsKt.listOf("CloudBasedAccessController")).selections(__devices_readerSerialNumberFields).build()});
        // The list type has no not-null wrapper on its elements, so the nodes list may hold null
        // entries.
        __devices = CollectionsKt.listOf(new CompiledField.Builder("nodes", new CompiledListType(DeviceUnionType.Companion.getType())).selections(__devices_selections).build());
        __reservations = CollectionsKt.listOf(new CompiledSelection[]{new CompiledField.Builder("__typename", new CompiledNotNullType(StringType.Companion.getType())).build(), new CompiledFragment.Builder("ReservationUnionConnection", CollectionsKt.listOf("ReservationUnionConnection")).selections(ReservationNodesField.INSTANCE.getSelections()).build()});
        // Only id is non-null at this level. Capabilities may be absent as a list but never holds
        // null elements. The five object fields take the child lists assigned above.
        __root = CollectionsKt.listOf(new CompiledField[]{new CompiledField.Builder("id", new CompiledNotNullType(IdType.Companion.getType())).build(), new CompiledField.Builder("legacyId", StringType.Companion.getType()).build(), new CompiledField.Builder("name", StringType.Companion.getType()).build(), new CompiledField.Builder("capabilities", new CompiledListType(new CompiledNotNullType(AccessPointCapabilitiesEnum.Companion.getType()))).build(), new CompiledField.Builder("openDuration", IntType.Companion.getType()).build(), new CompiledField.Builder("online", BooleanType.Companion.getType()).build(), new CompiledField.Builder("inOpenHours", BooleanType.Companion.getType()).build(), new CompiledField.Builder("doorOpenSchedules", new CompiledListType(new CompiledNotNullType(TimeRestrictionType.Companion.getType()))).selections(__doorOpenSchedules).build(), new CompiledField.Builder("accessTimes", new CompiledListType(new CompiledNotNullType(TimeRestrictionType.Companion.getType()))).selections(__accessTimes).build(), new CompiledField.Builder("building", BuildingType.Companion.getType()).selections(__building).build(), new CompiledField.Builder("devices", DeviceUnionConnectionType.Companion.getType()).selections(__devices).build(), new CompiledField.Builder("reservations", ReservationUnionConnectionType.Companion.getType()).selections(__reservations).build()});
    }

    private AccessPointFields() {
    }

    /**
     * Returns the same list instance on every call, so callers share it and must not change it.
     */
    public final List<CompiledSelection> getSelections() {
        return __root;
    }
}
