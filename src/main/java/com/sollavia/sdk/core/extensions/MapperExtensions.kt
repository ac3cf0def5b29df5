/*
 * Picks the MainKey subtype for a NeonFile from the first byte of its content, and renders byte
 * arrays as hex text.
 */
package com.sollavia.sdk.core.extensions

import com.sollavia.sdk.domain.assets.AuditLogsFile
import com.sollavia.sdk.domain.assets.ConfigurationFile
import com.sollavia.sdk.domain.assets.FeedbackFile
import com.sollavia.sdk.domain.assets.MultiVirtualKey
import com.sollavia.sdk.domain.assets.ProjectMarker
import com.sollavia.sdk.domain.assets.SystemInfoFile
import com.sollavia.sdk.domain.assets.UnsupportedAsset
import com.sollavia.sdk.domain.assets.base.MainKey
import sdk.contract.NeonFile

@OptIn(ExperimentalStdlibApi::class)
internal fun NeonFile.toMainKey(): MainKey =
    when (content[0].toInt()) {
        1 -> MultiVirtualKey(this)
        2 -> MultiVirtualKey(this)
        3 -> FeedbackFile(this)
        32 -> ProjectMarker(this)
        48 -> {
            SystemInfoFile(this)
        }
        else -> {
            // Remaining file types are recognised by the hex form of their first byte
            val firstByte = content[0].toHexString()
            // The checks run in order, so 0x54 (hex "54") matches "4" and becomes a
            // ConfigurationFile. A negative byte such as 0x84 gives "84" and is also a
            // ConfigurationFile.
            if (firstByte.contains("4")) {
                ConfigurationFile(this)
            } else if (firstByte.contains("5")) {
                AuditLogsFile(this)
            } else {
                UnsupportedAsset(this)
            }
        }
    }

/**
 * Writes two lowercase digits per byte and treats negative bytes as unsigned: [0x0a, -1] gives
 * "0aff".
 */
fun ByteArray.toHex(): String =
    joinToString("") { byte -> "%02x".format(byte) }
