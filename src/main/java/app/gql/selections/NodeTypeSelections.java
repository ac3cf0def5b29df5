/*
 * Builds a selection equal in content to NodeNameSelections: __typename, name, and id for listed
 * Node types. It is held in separate list objects, so a change to one class does not reach the
 * other. The id comes from IdFields.
 */
package app.gql.selections;

import kotlin.collections.CollectionsKt;
import com.apollographql.apollo3.api.CompiledField;
import com.apollographql.apollo3.api.CompiledFragment;
import com.apollographql.apollo3.api.CompiledGraphQL;
import com.apollographql.apollo3.api.CompiledNotNullType;
import com.apollographql.apollo3.api.CompiledSelection;

import app.graphql.schema.StringType;

import java.util.List;

public final class NodeTypeSelections {
    public static final NodeTypeSelections INSTANCE = new NodeTypeSelections();

    private static final List<CompiledSelection> __root;
    public static final int version = 8;

    static {
        // For an object whose __typename appears in the list, the fragment adds id. For any other
        // type, only __typename and name come back. Keeping this list in step with
        // NodeNameSelections must be done by hand.
        __root = CollectionsKt.listOf(new CompiledSelection[]{new CompiledField.Builder("__typename", new CompiledNotNullType(StringType.Companion.getType())).build(), new CompiledFragment.Builder("Node", CollectionsKt.listOf(new String[]{"AccessPoint", "Address", "AmenityKeyLocker", "AmenityPolicy", "AmenitySpace", "AnonymousReservation", "AppleDevice", "Building", "Call", "CloudBasedAccessController", "CustomKeychain", "DoorRelease", "SollaviaMobileCredential", "Elevator", "FrontDeskStation", "GoogleDevice", "Intercom", "KeyLocker", "Keypad", "LicensePlate", "LicensePlateIssuer", "NotificationPreference", "OneTimeKeychain", "Pin", "RecurringKeychain", "RemoteLock", "Reservation", "Role", "SmartLock", "Tenant", "TextMessage", "TimeRestriction", "Unit", "User", "Vehicle", "VirtualFob", "VirtualKey", "PeltaLin", "VoiceMessage"})).selections(IdFields.INSTANCE.getSelections()).build(), new CompiledField.Builder("name", StringType.Companion.getType()).build()});
    }

    private NodeTypeSelections() {
    }

    /**
     * Same shared instance each call.
     */
    public final List<CompiledSelection> getSelections() {
        return __root;
    }
}
