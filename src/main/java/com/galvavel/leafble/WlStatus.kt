/*
 * Result codes of the Bluetooth and transaction calls, each with an integer value.
 */
package com.galvavel.leafble

enum class WlStatus(val intvalue: Int) {
    OK(0),
    FAILED(1),
    AUTHENTICATED(2),
    COMPLETE(3),
    UNKNOWN(0xFF);

    companion object
}
