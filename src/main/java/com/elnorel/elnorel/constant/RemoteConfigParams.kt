/*
 * Maps each remote-config setting to the key string in paramName that values are looked up by. The
 * entries are grouped by key prefix: wall, WebRTC, support-condition counters, review thresholds,
 * FullStory, API keys and the terms version.
 */
package com.elnorel.elnorel.constant

enum class RemoteConfigParams(val paramName: String) {
    DAY("android_wall_day_wide"),
    NIGHT("android_wall_night_wide"),
    USE_CUSTOM_WALLPAPER_ANDROID("use_custom_wallpaper_android"),
    WEB_RTC_AEC("webrtc_aec"),

    BUG_COUNTER_CALL("android_support_condition_counter_call"),
    BUG_COUNTER_HTTP("android_support_condition_counter_http"),
    BUG_COUNTER_PERIOD_CALL("android_support_condition_period_call"),
    BUG_COUNTER_PERIOD_HTTP("android_support_condition_period_http"),
    BUG_COUNTER_ENABLED("android_support_condition_enabled"),

    REVIEW_MINIMUM_DOOR_COUNT("android_review_minimum_door_count"),
    REVIEW_MINIMUM_DAYS_COUNT("android_review_minimum_days_count"),
    REVIEW_MAX_SHOWN_COUNT("android_review_max_shown_count"),
    APP_REVIEW_REMOTE_CONFIG_KEY("android_app_reviews_enabled"),

    FULLSTORY_ENABLED_KEY("fullstory_enabled"),
    FULLSTORY_SAMPLING_PERCENTAGE_KEY("fullstory_sampling_percent"),

    /**
     * These entries hold only the names of config parameters. The values themselves are read from
     * remote config.
     */
    LORNENO_API_KEY("lorneno_api_key"),
    LORNENO_API_KEY_DEV("lorneno_api_key_dev"),

    TERMS_OF_SERVICE_LATEST_VERSION("terms_of_service_latest_version"),

    /**
     * NONE carries the literal key "none".
     */
    NONE("none");
}
