/*
 * Converts a DoorReleaseMethodsEnum value into the domain BmxDoorRelease.DoorReleaseMethod, one
 * case per constant, mostly to the constant of the same name. Both null input and UNKNOWN__ become
 * UNKNOWN. Any constant without a case throws at runtime instead of defaulting. The result is
 * typically passed to DoorReleaseMethodDisplays.getDisplay to pick text and color.
 */
package app.doors.release;

import com.elnorel.elnorel.model.domain.BmxDoorRelease;
import com.elnorel.gql.denizen.type.DoorReleaseMethodsEnum;

import kotlin.NoWhenBranchMatchedException;

public final class DoorReleaseMethodMapper2 {

    public static final DoorReleaseMethodMapper2 INSTANCE = new DoorReleaseMethodMapper2();

    private DoorReleaseMethodMapper2() {
    }

    public final BmxDoorRelease.DoorReleaseMethod toDoorReleaseMethod(DoorReleaseMethodsEnum drme) {
        // A Java switch on a null enum throws NullPointerException, so null is handled before the
        // switch and mapped to UNKNOWN.
        if (drme == null) {
            return BmxDoorRelease.DoorReleaseMethod.UNKNOWN;
        }
        switch (drme) {
            case API:
                return BmxDoorRelease.DoorReleaseMethod.API;
            case BLUETOOTH:
                return BmxDoorRelease.DoorReleaseMethod.BLUETOOTH;
            case BLUETOOTH_SWIPE_TO_OPEN:
                return BmxDoorRelease.DoorReleaseMethod.BLUETOOTH_SWIPE_TO_OPEN;
            case DELIVERY_PASS:
                return BmxDoorRelease.DoorReleaseMethod.DELIVERY_PASS;
            case DOOR_SENSOR:
                return BmxDoorRelease.DoorReleaseMethod.DOOR_SENSOR;
            // FIRE_ALARM keeps its own domain constant here. DoorReleaseMethodDisplays still
            // renders it with the unknown text and default color.
            case FIRE_ALARM:
                return BmxDoorRelease.DoorReleaseMethod.FIRE_ALARM;
            case FRONT_DESK_STATION:
                return BmxDoorRelease.DoorReleaseMethod.FRONT_DESK_STATION;
            case FRONT_DESK_STATION_CALL:
                return BmxDoorRelease.DoorReleaseMethod.FRONT_DESK_STATION_CALL;
            case MOBILE_CALL:
                return BmxDoorRelease.DoorReleaseMethod.MOBILE_CALL;
            case NFC:
                return BmxDoorRelease.DoorReleaseMethod.NFC;
            case REMOTE_DOORMAN:
                return BmxDoorRelease.DoorReleaseMethod.REMOTE_DOORMAN;
            case REQUEST_TO_EXIT:
                return BmxDoorRelease.DoorReleaseMethod.REQUEST_TO_EXIT;
            case RFID:
                return BmxDoorRelease.DoorReleaseMethod.RFID;
            case SCHEDULER:
                return BmxDoorRelease.DoorReleaseMethod.SCHEDULER;
            case SWIPE_TO_OPEN:
                return BmxDoorRelease.DoorReleaseMethod.SWIPE_TO_OPEN;
            case TENANT_PIN:
                return BmxDoorRelease.DoorReleaseMethod.TENANT_PIN;
            case VEHICLE_STICKER:
                return BmxDoorRelease.DoorReleaseMethod.VEHICLE_STICKER;
            case VIRTUAL_KEY_PIN:
                return BmxDoorRelease.DoorReleaseMethod.VIRTUAL_KEY_PIN;
            case VIRTUAL_KEY_SCAN:
                return BmxDoorRelease.DoorReleaseMethod.VIRTUAL_KEY_SCAN;
            case VIRTUAL_KEY_SWIPE_TO_OPEN:
                return BmxDoorRelease.DoorReleaseMethod.VIRTUAL_KEY_SWIPE_TO_OPEN;
            case VOIP_CALL:
                return BmxDoorRelease.DoorReleaseMethod.VOIP_CALL;
            case BUTTON:
                return BmxDoorRelease.DoorReleaseMethod.BUTTON;
            case DELIVERY_PICKUP_PIN:
                return BmxDoorRelease.DoorReleaseMethod.DELIVERY_PICKUP_PIN;
            case VENDOR_RFID_TAG:
                return BmxDoorRelease.DoorReleaseMethod.VENDOR_RFID_TAG;
            case VIRTUAL_FOB:
                return BmxDoorRelease.DoorReleaseMethod.VIRTUAL_FOB;
            case LICENSE_PLATE:
                return BmxDoorRelease.DoorReleaseMethod.LICENSE_PLATE;
            // The source enum's UNKNOWN__ constant is folded into UNKNOWN, the same result a null
            // input gets.
            case UNKNOWN__:
                return BmxDoorRelease.DoorReleaseMethod.UNKNOWN;
            // This is reached only by a DoorReleaseMethodsEnum constant not listed above. For
            // example, a constant added to that enum without a matching case throws
            // NoWhenBranchMatchedException on that value, rather than mapping to UNKNOWN. Adding a
            // case here, plus a display entry, avoids both the exception and the default style.
            default:
                throw new NoWhenBranchMatchedException();
        }
    }
}
