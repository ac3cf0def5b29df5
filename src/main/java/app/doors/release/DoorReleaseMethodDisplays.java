package app.doors.release;

import com.elnorel.elnorel.R;
import com.elnorel.elnorel.model.domain.BmxDoorRelease;

import analytics.pairs.PairKt;

import java.util.Map;

import kotlin.collections.MapsKt;

public final class DoorReleaseMethodDisplays {

    public static final int DISPLAY_SPAN = 8;

    public static final DoorReleaseMethodDisplays INSTANCE = new DoorReleaseMethodDisplays();
    /**
     * This single instance serves as the UNKNOWN entry and as the fallback for methods missing
     * from the map. Both paths therefore return the identical object.
     */
    private static final DoorReleaseDisplayStyle defaultDisplay = new DoorReleaseDisplayStyle(R.string.doors_method_unknown, R.color.default_door_method_display_color);
    
    /**
     * Several methods share the same resources. FRONT_DESK_STATION, FRONT_DESK_STATION_CALL and
     * REMOTE_DOORMAN all show the front desk text. SWIPE_TO_OPEN and BUTTON share the open-door
     * text and swipe-to-open color, and RFID and VENDOR_RFID_TAG share the RFID text. FIRE_ALARM
     * gets its own instance built from the same two resources as the default, so it is not the
     * same object as defaultDisplay. If a key were listed twice, mapOf keeps the value from the
     * last pair. A method left out of this map is not an error; it simply shows the default style.
     */
    private static final Map displayByMethod = MapsKt.mapOf(PairKt.pair(BmxDoorRelease.DoorReleaseMethod.API, new DoorReleaseDisplayStyle(R.string.doors_method_partner_app, R.color.mobile_call_door_method_display_color)), PairKt.pair(BmxDoorRelease.DoorReleaseMethod.BLUETOOTH, new DoorReleaseDisplayStyle(R.string.doors_location_services, R.color.default_door_method_display_color)), PairKt.pair(BmxDoorRelease.DoorReleaseMethod.BLUETOOTH_SWIPE_TO_OPEN, new DoorReleaseDisplayStyle(R.string.doors_method_bluetooth_swipe_to_open, R.color.swipe_to_open_door_method_display_color)), PairKt.pair(BmxDoorRelease.DoorReleaseMethod.NFC, new DoorReleaseDisplayStyle(R.string.doors_method_nfc, R.color.default_door_method_display_color)), PairKt.pair(BmxDoorRelease.DoorReleaseMethod.RFID, new DoorReleaseDisplayStyle(R.string.doors_method_rfid, R.color.default_door_method_display_color)), PairKt.pair(BmxDoorRelease.DoorReleaseMethod.VENDOR_RFID_TAG, new DoorReleaseDisplayStyle(R.string.doors_method_rfid, R.color.default_door_method_display_color)), PairKt.pair(BmxDoorRelease.DoorReleaseMethod.VIRTUAL_FOB, new DoorReleaseDisplayStyle(R.string.doors_method_virtual_fob, R.color.default_door_method_display_color)), PairKt.pair(BmxDoorRelease.DoorReleaseMethod.VEHICLE_STICKER, new DoorReleaseDisplayStyle(R.string.doors_method_vehicle_sticker, R.color.vehicle_sticker_method_display_color)), PairKt.pair(BmxDoorRelease.DoorReleaseMethod.DELIVERY_PASS, new DoorReleaseDisplayStyle(R.string.doors_delivery_pass, R.color.delivery_pass_door_method_display_color)), PairKt.pair(BmxDoorRelease.DoorReleaseMethod.VIRTUAL_KEY_SCAN, new DoorReleaseDisplayStyle(R.string.doors_method_obtaria_qr_code, R.color.virtual_key_door_method_display_color)), PairKt.pair(BmxDoorRelease.DoorReleaseMethod.VIRTUAL_KEY_SWIPE_TO_OPEN, new DoorReleaseDisplayStyle(R.string.doors_method_obtaria_swipe_to_open, R.color.virtual_key_door_method_display_color)), PairKt.pair(BmxDoorRelease.DoorReleaseMethod.VIRTUAL_KEY_PIN, new DoorReleaseDisplayStyle(R.string.doors_method_obtaria_pin, R.color.virtual_key_door_method_display_color)), PairKt.pair(BmxDoorRelease.DoorReleaseMethod.DELIVERY_PICKUP_PIN, new DoorReleaseDisplayStyle(R.string.doors_method_delivery_pickup_pins, R.color.delivery_pass_door_method_display_color)), PairKt.pair(BmxDoorRelease.DoorReleaseMethod.VOIP_CALL, new DoorReleaseDisplayStyle(R.string.doors_method_phone_call, R.color.voip_call_door_method_display_color)), PairKt.pair(BmxDoorRelease.DoorReleaseMethod.MOBILE_CALL, new DoorReleaseDisplayStyle(R.string.doors_method_mobile_app, R.color.mobile_call_door_method_display_color)), PairKt.pair(BmxDoorRelease.DoorReleaseMethod.FRONT_DESK_STATION, new DoorReleaseDisplayStyle(R.string.doors_method_front_desk, R.color.default_door_method_display_color)), PairKt.pair(BmxDoorRelease.DoorReleaseMethod.FRONT_DESK_STATION_CALL, new DoorReleaseDisplayStyle(R.string.doors_method_front_desk, R.color.default_door_method_display_color)), PairKt.pair(BmxDoorRelease.DoorReleaseMethod.REMOTE_DOORMAN, new DoorReleaseDisplayStyle(R.string.doors_method_front_desk, R.color.default_door_method_display_color)), PairKt.pair(BmxDoorRelease.DoorReleaseMethod.DOOR_SENSOR, new DoorReleaseDisplayStyle(R.string.doors_method_door_sensor, R.color.door_sensor_method_display_color)), PairKt.pair(BmxDoorRelease.DoorReleaseMethod.REQUEST_TO_EXIT, new DoorReleaseDisplayStyle(R.string.doors_method_request_to_exit, R.color.request_to_exit_method_display_color)), PairKt.pair(BmxDoorRelease.DoorReleaseMethod.SCHEDULER, new DoorReleaseDisplayStyle(R.string.doors_method_scheduler, R.color.scheduler_method_display_color)), PairKt.pair(BmxDoorRelease.DoorReleaseMethod.SWIPE_TO_OPEN, new DoorReleaseDisplayStyle(R.string.doors_open_door_button, R.color.swipe_to_open_door_method_display_color)), PairKt.pair(BmxDoorRelease.DoorReleaseMethod.BUTTON, new DoorReleaseDisplayStyle(R.string.doors_open_door_button, R.color.swipe_to_open_door_method_display_color)), PairKt.pair(BmxDoorRelease.DoorReleaseMethod.TENANT_PIN, new DoorReleaseDisplayStyle(R.string.doors_method_tenant_pin, R.color.tenant_pin_method_display_color)), PairKt.pair(BmxDoorRelease.DoorReleaseMethod.LICENSE_PLATE, new DoorReleaseDisplayStyle(R.string.doors_method_license_plate, R.color.access_activity_green)), PairKt.pair(BmxDoorRelease.DoorReleaseMethod.FIRE_ALARM, new DoorReleaseDisplayStyle(R.string.doors_method_unknown, R.color.default_door_method_display_color)), PairKt.pair(BmxDoorRelease.DoorReleaseMethod.UNKNOWN, defaultDisplay));

    /**
     * The private constructor means INSTANCE is the only object, and all lookups go through it.
     */
    private DoorReleaseMethodDisplays() {
    }

    /**
     * The lookup is a plain map get with no further logic, so the result depends entirely on the
     * table above.
     */
    public final DoorReleaseDisplayStyle getDisplay(BmxDoorRelease.DoorReleaseMethod method) {
        DoorReleaseDisplayStyle display = (DoorReleaseDisplayStyle) displayByMethod.get(method);
        // A method with no entry yields defaultDisplay, which keeps the return value non-null. For
        // example, if a new DoorReleaseMethod constant is added without a pair above, it renders
        // with the unknown text and default color.
        return display == null ? defaultDisplay : display;
    }
}
