/*
 * Reads a named string field from a JSON error body without consuming the body.
 */
package com.elnorel.elnorel.api

import okhttp3.ResponseBody
import org.json.JSONException
import org.json.JSONObject
import java.io.IOException
import java.nio.charset.Charset

@Throws(IOException::class, JSONException::class)
fun ResponseBody?.getErrorField(fieldName: String): String {
    val source = this?.source()
    source?.request(java.lang.Long.MAX_VALUE)
    val buffer = source?.buffer()
    val utf8 = Charset.forName("UTF-8")
    val charset = this?.contentType()?.charset(utf8) ?: utf8
    // Reading from a clone of the buffer leaves the body readable afterwards. The charset comes
    // from the content type and defaults to UTF-8.
    val json = if (buffer != null) buffer.clone().readString(charset) else null
    val jo = JSONObject(json)
    // getString throws JSONException when the field is missing.
    return jo.getString(fieldName)
}
