/*
 * Names the parameter keys attached to analytics events, each carrying the exact key string sent
 * as firebaseValue.
 */
package com.elnorel.elnorel.model.domain.analytics

enum class ParamId(val firebaseValue: String) {
    ACCESS_POINT_ID("access_point_id"),
    ACTION("action"),
    ATTEMPT("attempt"),
    CALL_TYPE("call_type"),
    /**
     * The key sent is color_mode_changed, the same string as the COLOR_MODE_CHANGED event name.
     */
    COLOR_MODE("color_mode_changed"),
    CREATED_FOR_DAYS("createdForDays"),
    DEVICE_NAME("device_name"),
    DEVICE_TYPE("device_type"),
    DURATION("duration"),
    DURATION_MS("duration_ms"),
    EVENT("event"),
    EXPIRY_FROM_TODAY("expiryFromToday"),
    FAQ_QUESTION("faq_question"),
    FILE_NAME("file_name"),
    METHOD("method"),
    NETWORK("network"),
    OUTCOME("outcome"),
    /**
     * Some keys are camelCase, as pinLength is here. Key text is sent as written, so editing a
     * string sends a different key.
     */
    PIN_LENGTH("pinLength"),
    PREVIEW_DURATION("preview_duration"),
    PROVIDER("provider"),
    REASON("reason"),
    SCREEN_NUMBER("screenNumber"),
    SERIAL_NUMBER("serial_number"),
    TYPE("type"),
    UNITED("united"),
    VALUE("value"),
    VERSION("version"),
    VISITOR_TYPE("visitor_type"),
}
