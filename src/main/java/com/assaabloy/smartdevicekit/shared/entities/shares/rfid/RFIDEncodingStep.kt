/*
 * Steps of RFID encoding with rawValue strings; only NONE's rawValue starts lowercase.
 */
package com.assaabloy.smartdevicekit.shared.entities.shares.rfid

enum class RFIDEncodingStep(val rawValue: String) {
    NONE("none"),
    STARTING("Starting"),
    TIME_TO_ENGAGE("TimeToEngage"),
    ADDING_CREDENTIAL("AddingCredential"),
    COMPLETION("Completion"),
    TIMEOUT("Timeout")
}
