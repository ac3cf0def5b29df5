/*
 * Names every analytics event the app can log, pairing each constant with the literal event name
 * stored in firebaseValue. Callers pick a constant and the string is what gets sent, so the Kotlin
 * name and the sent name are independent. Renaming a constant changes nothing recorded, while
 * editing a string records a new event name. The strings follow no single style, mixing
 * snake_case, capitalised underscore-joined words and phrases with spaces.
 */
package com.elnorel.elnorel.model.domain.analytics

enum class EventId(val firebaseValue: String) {
    ACCOUNT_CONFIRMED("account_confirmed"),
    ACCOUNT_CP_CHANGE("account_cp_change"),
    ACCOUNT_DND_CHANGE("account_dnd_change"),
    ACCOUNT_FOUND("account_found"),
    ACCOUNT_FULL_NAME_CHANGE("account_full_name_change"),
    ACCOUNT_INVITED("account_invited"),
    ACCOUNT_MESSAGE_CHANGE("account_message_change"),
    ACCOUNT_NOT_FOUND("account_not_found"),
    ACCOUNT_PASSWORD_CHANGE("account_password_change"),
    ACCOUNT_PIN_CHANGE("account_pin_change"),
    /**
     * These three send names prefixed is_app_installed_, a prefix the constant names drop.
     */
    APP_INSTALLED_GALAXY_WEARABLE("is_app_installed_galaxy_wearable"),
    APP_INSTALLED_IFTTT("is_app_installed_ifttt"),
    APP_INSTALLED_WEAR_OS("is_app_installed_wear_os"),
    /**
     * The BLE and door-duration names use capitalised, underscore-joined words. Firebase event
     * names are case-sensitive, so keep that exact casing when adding siblings.
     */
    BLE_DOOR_UNLOCK_FAILED("BLE_Door_Unlock_Failed"),
    BLE_DOOR_UNLOCK_SUCCESS("BLE_Door_Unlock_Success"),
    BLE_TRANSACTION_FAILED("BLE_Transaction_Failed"),
    BLE_TRANSACTION_SUCCESS("BLE_Transaction_Success"),
    CALL("call"),
    CALL_ACCEPT("call_accept"),
    CALL_BUILDING_CONTACT("call_building_contact"),
    CALL_DECLINED("call_declined"),
    CALL_MISSED("call_missed"),
    CALL_SPEAKER("call_speaker"),
    CALL_VIDEO("call_video"),
    /**
     * The sent name contains a space and capitals, and it equals ScreenId.CHANGE_PASSWORD's screen
     * string.
     */
    CHANGE_PASSWORD("Change Password"),
    COLOR_MODE_CHANGED("color_mode_changed"),
    /**
     * This value is also the string sent by ScreenId.VK_SCREEN_VIEW.
     */
    CREATE_KEYCHAIN_SCREEN_VIEW("create_keychain_screen_view"),
    /**
     * The sent name, Privacy request button, does not mention deleting an account, so search
     * reports by this string rather than by the constant.
     */
    DELETE_ACCOUNT_BUTTON_CLICK("Privacy request button"),
    /**
     * The constant and the sent name differ; the string recorded is android_device_rooted.
     */
    DEVICE_ROOTED("android_device_rooted"),
    DOOR_UNLOCK_DURATION("Door_Unlock_Duration"),
    DP_COPY_CODE("dp_copy_code"),
    DP_COPY_INSTRUCTIONS("dp_copy_instructions"),
    /**
     * This is the same string as ScreenId.DP_CREATE_VISITOR_ACCESS, and VK_CREATE_VISITOR_ACCESS
     * below likewise matches its ScreenId.
     */
    DP_CREATE_VISITOR_ACCESS("dp_create_visitor_access"),
    DP_EXPIRATION_EXTEND("dp_expiration_extend"),
    DP_VIEW_EXPIRED("dp_view_expired"),
    /**
     * The sent name ends in weblink while the constant says WEBPAGE.
     */
    FAQ_OPEN_WEBPAGE("faq_open_weblink"),
    FAQ_QUESTION_EXPANDED("faq_question_expanded"),
    /**
     * This name is sent in camelCase, unlike its snake_case neighbours.
     */
    FRIDA_DETECTED("fridaIsRunning"),
    /**
     * This is the only FULLSTORY-prefixed event. The prefix exists only in Kotlin, since the sent
     * name is User_Anonymized.
     */
    FULLSTORY_USER_ANONYMIZED("User_Anonymized"),
    KEYCHAIN_CREATED("keychain_created"),
    KEYCHAIN_CREATED_SCREEN_VIEW("keychain_created_screen_view"),
    KEYCHAIN_SHARED("keychain_shared"),
    KEYPAD_ONBOARDING_CLOSE("keypad_onboarding_close"),
    KEYPAD_ONBOARDING_DONE_BUTTON("keypad_onboarding_done_button"),
    KEYPAD_ONBOARDING_REQUEST_RANDOM_PIN("keypad_onboarding_request_random_pin"),
    KEYPAD_ONBOARDING_SAVE_PIN("keypad_onboarding_save_pin"),
    KEYPAD_ONBOARDING_SET_PIN_TYPE("keypad_onboarding_set_pin_type"),
    KEYPAD_ONBOARDING_SHOW("keypad_onboarding_show"),
    KEYPAD_ONBOARDING_START_ONBOARDING("keypad_onboarding_start_onboarding"),
    MAINTENANCE_AI_BANNER_DISMISSED("maintenance_ai_banner_dismissed"),
    MAINTENANCE_AI_BANNER_SHOWN("maintenance_ai_banner_shown"),
    MAINTENANCE_AI_GET_STARTED("maintenance_ai_get_started"),
    MAINTENANCE_AI_ONBOARDING_SUBMIT("maintenance_ai_onboarding_submit"),
    MAINTENANCE_AI_SHORTCUT_OPEN("maintenance_ai_shortcut_open"),
    MANAGE_PINS_REQUEST_RANDOM_PIN("manage_pins_request_random_pin"),
    MANAGE_PINS_SAVE_PIN("manage_pins_save_pin"),
    NOTIFICATIONS_MESSAGES_CHANGED("notifications_messages_changed"),
    NOTIFICATIONS_OPEN_DOOR_CHANGED("notifications_open_door_changed"),
    OPEN_DOOR("open_door"),
    PHONE_NUMBER_CHANGED_COMPLETE("phone_number_changed_complete"),
    PHONE_NUMBER_EDIT("phone_number_edit"),
    PHONE_NUMBER_RETRY_OTP("phone_number_retry_otp"),
    PUSH_RECEIVE("push_receive"),
    REMINDER_CP_CHANGE("reminder_cp_change"),
    REMINDER_SCREEN_VIEW("reminder_screen_view"),
    RESERVATION_KEY_SETTINGS_SAVE_ACTION("reservation_key_settings_save_action"),
    RESERVATION_KEY_SETTINGS_SEND_ACTION("reservation_key_settings_send_action"),
    RESERVATION_POLICY_OPEN_ACTION("reservation_policy_open_action"),
    REVIEW_NEGATIVE("review_negative"),
    REVIEW_NO_ASK("review_no_ask"),
    REVIEW_POSITIVE("review_positive"),
    REVIEW_POSITIVE_RATE_APP("review_positive_rate_app"),
    ELSANIX_ADD_ACCOUNT_START("elsanix_add_account_start"),
    ELSANIX_ADD_ACCOUNT_SUCCESS("elsanix_add_account_success"),
    ELSANIX_PROCESS_KEY_START("elsanix_process_key_start"),
    ELSANIX_PROCESS_KEY_SUCCESS("elsanix_process_key_success"),
    SCREEN_VIEW_NEW_FEATURES("screen_view_new_features"),
    SHARE_KEYCHAIN_SCREEN_VIEW("share_keychain_screen_view"),
    SUPPORT_NEW_MESSAGE_SEND("support_new_message_send"),
    THERMOSTAT_SCHEDULE_SAVE("thermostat_schedule_save"),
    THERMOSTAT_TEMPERATURE_CHANGE("thermostat_temperature_change"),
    TUTORIAL_BEGIN("tutorial_begin"),
    TUTORIAL_COMPLETE("tutorial_complete"),
    VK_CREATE_VISITOR_ACCESS("vk_create_visitor_access"),
    WIDGET_ADDED("widget_added"),
}
