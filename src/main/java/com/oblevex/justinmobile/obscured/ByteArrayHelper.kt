/*
 * Exposes ByteUtils.prependByte as a top-level function that Java callers see on ByteArrayHelper.
 */
@file:JvmName("ByteArrayHelper")

package com.oblevex.justinmobile.obscured

fun prependByte(b: Byte, data: ByteArray): ByteArray = ByteUtils.prependByte(b, data)
