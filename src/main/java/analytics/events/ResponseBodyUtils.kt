package analytics.events

import okhttp3.ResponseBody
import org.json.JSONObject
import java.nio.charset.Charset

/**
 * Extract a specific string field from the JSON body of [ResponseBody].
 *
 * @param body response body
 * @param fieldName field name to extract
 */
fun getJsonStringField(body: ResponseBody?, fieldName: String): String {
    val source = body?.source()
    // Requesting Long.MAX_VALUE loads the whole body into the source's buffer.
    source?.request(Long.MAX_VALUE)
    val buffer = source?.buffer
    val contentType = body?.contentType()
    val utf8 = Charset.forName("UTF-8")
    // Falls back to UTF-8 when there is no Content-Type or it has no charset parameter.
    val charset = contentType?.charset(utf8) ?: utf8

    var bodyString: String? = null
    if (buffer != null) {
        // Reading a clone leaves the original buffer untouched, so the body can still be read
        // later.
        bodyString = buffer.clone().readString(charset)
    }

    val bodyJSONObject = JSONObject(bodyString)

    // getString throws JSONException when the field is missing.
    return bodyJSONObject.getString(fieldName)
}
