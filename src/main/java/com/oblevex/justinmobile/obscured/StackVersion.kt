/*
 * Lists the known stack versions with their four-character codes. header gives 0x90 0x00 for the
 * two known stacks and 0x6F 0x00 for STACK_UNKNOWN.
 */
package com.oblevex.justinmobile.obscured

enum class StackVersion(val version: String) {
    STACK_UNKNOWN("FFFF"),
    STACK_0100("0100"),
    STACK_0200("0200");

    val header: ByteArray
        get() {
            return when (this) {
                STACK_0100, STACK_0200 -> byteArrayOf(0x90.toByte(), 0x00.toByte())
                else -> byteArrayOf(0x6F.toByte(), 0x00.toByte())
            }
        }
}
