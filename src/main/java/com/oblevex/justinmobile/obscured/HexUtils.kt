/*
 * String extensions that delegate to HexCodec; inside this package, toByte() parses hex, not
 * decimal.
 */
package com.oblevex.justinmobile.obscured

fun String.toByte(): Byte = HexCodec.toByte(this)
fun String.isHex(): Boolean = HexCodec.isHex(this)
fun String.toBytes(): ByteArray = HexCodec.toBytes(this)
