/*
 * Lists the three states an RFID card encoding can report.
 */
package com.assaabloy.smartdevicekit.shared.entities.locks.core.rfid

enum class RFIDCardEncodingStatus {
    READY,
    SUCCESS,
    TIMEOUT_ERROR,
}
