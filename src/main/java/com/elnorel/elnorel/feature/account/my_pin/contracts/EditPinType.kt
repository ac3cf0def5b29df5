/*
 * Lists the two PIN lengths with their digit counts, so SixDigit.digits is 6.
 */
package com.elnorel.elnorel.feature.account.my_pin.contracts

enum class EditPinType(val digits: Int) {
    FourDigit(4),
    SixDigit(6)
}
