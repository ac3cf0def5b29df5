/*
 * Makes a Json instance usable as a Retrofit converter factory for the given content type.
 */
package converter

import kotlinx.serialization.json.Json

import okhttp3.MediaType

import retrofit2.Converter

fun Json.asConverterFactory(contentType: MediaType): Converter.Factory {
    return SerializationConverterFactory(contentType, SerializationFormat.JsonFormat(this))
}
