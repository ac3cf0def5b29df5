/*
 * Selects __typename and name for any object. It also reads the object's id, taken from IdFields,
 * when its type is one of the Node implementors listed here. An object whose type is not listed
 * still yields __typename and name, but no id.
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

public final class NodeNameSelections {
    public static final NodeNameSelections INSTANCE = new NodeNameSelections();

    private static final List<CompiledSelection> __root;
    public static final int version = 8;

    static {
        // The fragment's id applies only when __typename matches an entry in this list. A type
        // that implements Node in the schema but is missing here gets no id. IdFields initializes
        // on first access, so its list is filled before it is embedded.
        __root = CollectionsKt.listOf(new CompiledSelection[]{new CompiledField.Builder("__typename", new CompiledNotNullType(StringType.Companion.getType())).build(), new CompiledFragment.Builder("Node", CollectionsKt.listOf(new String[]{"AccessPoint", "Address", "AmenityKeyLocker", "AmenityPolicy", "AmenitySpace", "AnonymousReservation", "AppleDevice", "Building", "Call", "CloudBasedAccessController", "CustomKeychain", "DoorRelease", "SollaviaMobileCredential", "Elevator", "FrontDeskStation", "GoogleDevice", "Intercom", "KeyLocker", "Keypad", "LicensePlate", "LicensePlateIssuer", "NotificationPreference", "OneTimeKeychain", "Pin", "RecurringKeychain", "RemoteLock", "Reservation", "Role", "SmartLock", "Tenant", "TextMessage", "TimeRestriction", "Unit", "User", "Vehicle", "VirtualFob", "VirtualKey", "PeltaLin", "VoiceMessage"})).selections(IdFields.INSTANCE.getSelections()).build(), new CompiledField.Builder("name", StringType.Companion.getType()).build()});
    }

    private NodeNameSelections() {
    }

    /**
     * Shared list returned on every call.
     */
    public final List<CompiledSelection> getSelections() {
        return __root;
    }
}
