/*
 * Parses an audit trail payload whose first byte is a type and whose remaining bytes are TLV
 * entries, and turns it into a JustinResult. The init block extracts data from tag 1 and key from
 * tag 2. toResult combines them with transform and wraps the output as Base64 of a small JSON
 * object.
 */
package com.oblevex.justinmobile.obscured

import android.util.Base64
import com.oblevex.justinmobile.sdk.model.JustinResult
import com.oblevex.justinmobile.sdk.util.commons.util.logger.ILogger
import com.oblevex.justinmobile.sdk.util.commons.util.logger.LoggerFactory
import java.nio.charset.Charset
import org.json.JSONObject

/**
 * Class that holds the information of the audit trail
 */
class AuditTrail(
    rawData: ByteArray,
) {
    private val logger: ILogger = LoggerFactory.getLogger(AuditTrail::class.java)

    private var key: ByteArray? = null
    private var data: ByteArray? = null
    private var type: Byte = 0

    val rawData: ByteArray

    /**
     * Inputs shorter than four bytes keep only the type byte and are padded to two bytes, so
     * rawData is never shorter than two bytes; if a tag repeats, the last entry wins.
     */
    init {
        if (rawData.isEmpty()) {
            type = 0
            this.rawData = byteArrayOf(0, 0)
        } else if (rawData.size < 4) {
            // We need the type as minimum
            type = rawData[0]
            this.rawData = byteArrayOf(type, 0)
        } else {
            this.rawData = rawData
            type = rawData[0]
            val input = ByteArray(rawData.size - 1)
            System.arraycopy(rawData, 1, input, 0, input.size)
            for (tlv in bytesToList(input)) {
                if (tlv.tag == 0x01L) {
                    data = tlv.value
                } else if (tlv.tag == 0x02L) {
                    key = tlv.value
                }
            }
        }
    }

    /**
     * Returns null unless both the key and the data entries were found.
     */
    private fun combineParts(): ByteArray? {
        return if (key != null && data != null) {
            transform(key!!, data!!)
        } else {
            null
        }
    }

    /**
     * Return as a JustinResult
     */
    fun toResult(): JustinResult {
        var result: String?
        var data: ByteArray? = null
        // Any exception while combining or encoding gives a null result, but the type is still
        // returned; a non-null result decodes to JSON with "data" holding Base64 of the combined
        // bytes and "version" set to "v1".
        try {
            data = combineParts()
            if (data != null) {
                val out = JSONObject()
                out.put("data", Base64.encodeToString(data, Base64.NO_WRAP))
                out.put("version", "v1")
                result = Base64.encodeToString(out.toString().toByteArray(Charset.forName("UTF-8")), Base64.NO_WRAP)
            } else {
                result = null
            }
        } catch (ex: Exception) {
            logger.error("Error parsing audit trail information")
            result = null
        }
        return JustinResult(type.toInt(), result)
    }

    companion object AuditTrailCompanion
}
