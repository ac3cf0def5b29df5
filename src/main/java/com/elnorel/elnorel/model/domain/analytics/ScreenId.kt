/*
 * Names each screen reported to analytics, pairing a constant with the literal screen name in
 * firebaseValue. The strings follow no single scheme: some are title-like phrases with
 * dash-separated levels, such as Amenity Reservation Details - Guests, while others are snake_case
 * identifiers or class-style names. Only the string is sent, so two constants with the same value
 * cannot be told apart in reports. A constant's name can also differ freely from what is recorded.
 */
package com.elnorel.elnorel.model.domain.analytics

enum class ScreenId(val firebaseValue: String) {
    ACCESS_ACTIVE_VISITORS("Access - Active Visitors"),
    ACCESS_ACTIVE_VISITORS_DP_DETAILS("Access - Active Visitors - DP Details"),
    ACCESS_ACTIVE_VISITORS_KEY_DETAILS("Access - Active Visitors - Key Details"),
    ACCESS_DETAILS("Access Details"),
    ACCESS_EXPIRED_VISITORS("Access - Expired Visitors"),
    ACCOUNT("Account"),
    ACCOUNT_ACTIVITY_MESSAGES("Account - Activity and Messages"),
    ACCOUNT_APPEARANCE("Account - Appearance"),
    ACCOUNT_AWAY_MESSAGE("Account - Away Message"),
    ACCOUNT_CALLS("Account - Calls"),
    /**
     * This is sent as CallSettingsScreen, a class-style name unrelated to the constant's Account
     * wording.
     */
    ACCOUNT_CHANGE_CALL_PREF("CallSettingsScreen"),
    ACCOUNT_DETAILS("Account Details"),
    ACCOUNT_FOUND("Account found screen"),
    ACCOUNT_INVITED("Account invited screen"),
    ACCOUNT_MY_PIN("Account - My PIN"),
    /**
     * The activity_*_tab and activity_*_view names are snake_case, separate from the Activity -
     * titles of the USER_ACTIVITY constants below.
     */
    ACTIVITY_ACCESS_TAB("activity_access_tab"),
    ACTIVITY_CALLS_TAB("activity_calls_tab"),
    ACTIVITY_MESSAGES_TAB("activity_messages_tab"),
    ACTIVITY_MESSAGE_VIEW("activity_message_view"),
    ACTIVITY_PHOTO_VIEW("activity_photo_view"),
    ACTIVITY_VISITORS_TAB("activity_visitors_tab"),
    AMENITIES("Amenities"),
    AMENITY_DETAILS("Amenity Details"),
    AMENITY_RESERVATIONS_ACTIVE("Amenity Reservations - Active"),
    AMENITY_RESERVATIONS_ALL("Amenity Reservations - All"),
    AMENITY_RESERVATIONS_EXPIRED("Amenity Reservations - Expired"),
    AMENITY_RESERVATION_DETAILS("Amenity Reservation Details"),
    AMENITY_RESERVATION_DETAILS_ACTIVITY("Amenity Reservation Details - Activity"),
    /**
     * Each " - " separator adds one level, giving two levels under Amenity Reservation Details
     * here.
     */
    AMENITY_RESERVATION_DETAILS_ACTIVITY_DOOR_RELEASE("Amenity Reservation Details - Activity - Door Release"),
    AMENITY_RESERVATION_DETAILS_ADD_GUESTS("Amenity Reservation Details - Add Guests"),
    AMENITY_RESERVATION_DETAILS_GUESTS("Amenity Reservation Details - Guests"),
    AMENITY_RESERVATION_DETAILS_KEY_SETTINGS("Amenity Reservation Details - Key Settings"),
    AMENITY_RESERVATION_DETAILS_PAYMENT("Amenity Reservation Details - Payment"),
    AMENITY_RESERVATION_DETAILS_RULES_AND_REGULATIONS("Amenity Reservation Details - Rules and Regulations"),
    BUILDING_SWITCHER("Building Switcher"),
    CHANGE_APP_THEME("Change App Theme"),
    CHANGE_AWAY_MESSAGE("Change Away Message"),
    CHANGE_CONTACT_PREFERENCE("Change Contact Preference"),
    CHANGE_DOOR_OPEN_NOTIFICATIONS("Change Door Open Notifications"),
    CHANGE_FOUR_DIGIT_PIN("Change four digit pin screen"),
    CHANGE_MESSAGES_NOTIFICATIONS("Change Messages Notifications"),
    /**
     * CHANGE_PASSWORD and EDIT_PASSWORD both send Change Password, so reports merge them. The same
     * string is also EventId.CHANGE_PASSWORD's event name.
     */
    CHANGE_PASSWORD("Change Password"),
    CHANGE_PHONE_NUMBER("Change Phone Number"),
    CONTACT_SUPPORT("Contact Support"),
    CREATE_KEY_BUSINESS("Create key type business"),
    CREATE_KEY_CUSTOM("Create key type custom"),
    CREATE_KEY_FULL_DAY("Create key type fullDay"),
    CREATE_KEY_ONE_TIME("Create key type onetime"),
    CREATE_KEY_RECURRING("Create key type recurring"),
    DELETE_ACCOUNT("Delete Account"),
    DELIVERY_PASS_ONBOARDING("delivery_pass_onboarding"),
    /**
     * This is the same string as the EventId constant of the same name.
     */
    DP_CREATE_VISITOR_ACCESS("dp_create_visitor_access"),
    EDIT_NAME("Edit Name"),
    EDIT_PASSWORD("Change Password"),
    /**
     * This shares its sent value with CHANGE_PASSWORD above.
     */
    EDIT_PHONE_NUMBER("Edit Phone Number"),
    EDIT_PHONE_NUMBER_COUNTRY("Edit Phone Number Country"),
    EDIT_USER_INFORMATION("Edit User Information"),
    FAQ("FAQ"),
    HELP("Help"),
    HOME("Home"),
    INTRO("Intro screen"),
    KEY_PAD_ONBOARDING("key_pad_onboarding"),
    LORNENO_FOB_LAUNCHED("lorneno_fob_launched"),
    LOGIN("login"),
    MAINTENANCE_AI_LAUNCHED("maintenance_ai_launched"),
    MAINTENANCE_AI_LAUNCHED_FROM_NOTIFICATION("maintenance_ai_launched_from_notification"),
    /**
     * MANAGE_PIN and MANAGE_PINS differ only by a trailing s, in both the constant and the sent
     * value.
     */
    MANAGE_PIN("Manage PIN"),
    MANAGE_PINS("Manage PINs"),
    MANAGE_PIN_SEPARATE("Manage PIN - Confirm Use Separate"),
    NEW_DELIVERY_PASS_CONFIRMATION("New Delivery Pass Confirmation"),
    NEW_FEATURES("New features screen"),
    NEW_VIRTUAL_KEY("New Virtual Key"),
    /**
     * This is sent as RateApp, with no space.
     */
    RATE_APP("RateApp"),
    RESERVE_AMENITY_CONFIRMATION("Reserve Amenity - Confirmation"),
    RESERVE_AMENITY_DAY_SELECTION("Reserve Amenity - Day selection"),
    RESERVE_AMENITY_REVIEW("Reserve Amenity - Review"),
    RESERVE_AMENITY_TIME_SELECTION("Reserve Amenity - Time selection"),
    /**
     * The ElsaNix flow mixes spaced, numbered step names with the snake_case elsanix_ names
     * further down.
     */
    ELSANIX_CONNECT_1("ElsaNix Connect step 1"),
    ELSANIX_CONNECT_2("ElsaNix Connect step 2"),
    ELSANIX_CONNECT_SUCCESS("ElsaNix Connect Successful"),
    ELSANIX_DISCONNECT_1("ElsaNix Disconnect step 1"),
    ELSANIX_DISCONNECT_2("ElsaNix Disconnect step 2"),
    ELSANIX_LOCK("ElsaNix Lock"),
    ELSANIX_MOBILE_KEY("elsanix_mobile_key"),
    ELSANIX_ONBOARDING("elsanix_onboarding"),
    SHARE_VIRTUAL_KEY("Share Virtual Key"),
    /**
     * SUPPORT and SUPPORT_SCREEN send distinct strings, Support and Support screen.
     */
    SUPPORT("Support"),
    SUPPORT_SCREEN("Support screen"),
    THERMOSTAT_SCHEDULE("Thermostat - Schedule"),
    THERMOSTAT_SETTINGS("Thermostat - Settings"),
    THERMOSTAT_TEMPERATURE("Thermostat - Temperature"),
    TOS_UPDATE("tos_update_screen"),
    USER_ACTIVITY_ACCESS("Activity - Access"),
    USER_ACTIVITY_ACCESS_DETAILS("Activity - Access - Details"),
    USER_ACTIVITY_CALLS("Activity - Calls"),
    USER_ACTIVITY_CALL_DETAILS("Activity - Calls - Details"),
    /**
     * The messages and visitors entries drop the Activity prefix that the access and calls entries
     * carry, sending Messages, View Message, Visitors and View Visitor.
     */
    USER_ACTIVITY_MESSAGES("Messages"),
    USER_ACTIVITY_MESSAGE_DETAILS("View Message"),
    USER_ACTIVITY_VISITORS("Visitors"),
    USER_ACTIVITY_VISITOR_DETAILS("View Visitor"),
    VERIFY_PHONE_NUMBER("Verify Phone Number"),
    VIEW_INTEGRATIONS("view_integrations"),
    VIRTUAL_KEY_CREATED("Virtual key created screen"),
    /**
     * This is the same string as the EventId constant of the same name.
     */
    VK_CREATE_VISITOR_ACCESS("vk_create_visitor_access"),
    /**
     * The constant says VK, but the sent name is create_keychain_screen_view, identical to
     * EventId.CREATE_KEYCHAIN_SCREEN_VIEW.
     */
    VK_SCREEN_VIEW("create_keychain_screen_view"),
    WELCOME_SCREEN("Welcome screen"),
    /**
     * Widget screens are named after their action, opening a door or an elevator, rather than a
     * title.
     */
    WIDGET_OPEN_DOOR("widget_open_door"),
    WIDGET_OPEN_ELEVATOR("widget_open_elevator"),
}
