/*
 * Selects the nodes of a reservation connection, where each node is a union of two reservation
 * types with their own fields. AccessPointFields embeds this selection inside its reservations
 * fragment. Four static lists are built bottom-up, since each later list embeds an earlier one.
 */
package app.gql.selections;

import kotlin.collections.CollectionsKt;
import com.apollographql.apollo3.api.CompiledField;
import com.apollographql.apollo3.api.CompiledFragment;
import com.apollographql.apollo3.api.CompiledGraphQL;
import com.apollographql.apollo3.api.CompiledListType;
import com.apollographql.apollo3.api.CompiledNotNullType;
import com.apollographql.apollo3.api.CompiledSelection;

import app.graphql.schema.AmenitySpaceType;
import app.graphql.schema.ISO8601DateTimeType;
import app.graphql.schema.IdType;
import app.graphql.schema.ReservationUnionType;
import app.graphql.schema.StringType;

import java.util.List;

public final class ReservationNodesField {
    public static final ReservationNodesField INSTANCE = new ReservationNodesField();

    private static final List<CompiledSelection> __root;
    public static final int version = 8;

    /**
     * Fields for an AnonymousReservation node: id and nullable start and end times, with no
     * amenity.
     */
    private static final List<CompiledSelection> anonymousReservation;

    /**
     * Reduces the amenity to its non-null id. It matches IdFields in content but is a separate
     * list.
     */
    private static final List<CompiledSelection> id;

    /**
     * __typename plus one fragment per union member.
     */
    private static final List<CompiledSelection> nodeSelections;

    private static final List<CompiledSelection> reservation;

    static {
        // Assignment order is required: id before reservation, which embeds it; both fragment
        // lists before nodeSelections; nodeSelections before __root. An earlier read would hand
        // null to selections().
        anonymousReservation = CollectionsKt.listOf(new CompiledField[]{new CompiledField.Builder("id", new CompiledNotNullType(IdType.Companion.getType())).build(), new CompiledField.Builder("startsAt", ISO8601DateTimeType.Companion.getType()).build(), new CompiledField.Builder("endsAt", ISO8601DateTimeType.Companion.getType()).build()});
        id = CollectionsKt.listOf(new CompiledField.Builder("id", new CompiledNotNullType(IdType.Companion.getType())).build());
        reservation = CollectionsKt.listOf(new CompiledField[]{new CompiledField.Builder("id", new CompiledNotNullType(IdType.Companion.getType())).build(), new CompiledField.Builder("startsAt", ISO8601DateTimeType.Companion.getType()).build(), new CompiledField.Builder("endsAt", ISO8601DateTimeType.Companion.getType()).build(), new CompiledField.Builder("amenity", AmenitySpaceType.Companion.getType()).selections(id).build()});
        // For example, a node typed Reservation yields id, startsAt, endsAt and amenity id. A node
        // typed AnonymousReservation yields the first three only. Any other union member yields
        // just __typename.
        nodeSelections = CollectionsKt.listOf(new CompiledSelection[]{new CompiledField.Builder("__typename", new CompiledNotNullType(StringType.Companion.getType())).build(), new CompiledFragment.Builder("AnonymousReservation", CollectionsKt.listOf("AnonymousReservation")).selections(anonymousReservation).build(), new CompiledFragment.Builder("Reservation", CollectionsKt.listOf("Reservation")).selections(reservation).build()});
        // The elements have no not-null wrapper, so the nodes list may contain null entries.
        __root = CollectionsKt.listOf(new CompiledField.Builder("nodes", new CompiledListType(ReservationUnionType.Companion.getType())).selections(nodeSelections).build());
    }

    private ReservationNodesField() {
    }

    public final List<CompiledSelection> getSelections() {
        return __root;
    }
}
