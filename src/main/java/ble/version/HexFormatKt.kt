/*
 * Hex helpers: each byte becomes two uppercase digits, and lists are joined with dots.
 */
package ble.version

fun UByte.toHex(): CharSequence{
   return String.format("%02X",toInt())
}



fun BleVersion.joinHex(bytes: List<UByte>): String {
    return bytes.joinToString(".",transform = {it.toHex()})
}
