/*
 * Turns an outgoing value into an OkHttp request body by passing the value, its serialization
 * strategy and the content type to the shared format.
 */
package converter

import kotlinx.serialization.SerializationStrategy

import okhttp3.MediaType
import okhttp3.RequestBody

import retrofit2.Converter

class RequestBodyConverter<T>(
    private val contentType: MediaType,
    private val saver: SerializationStrategy<T>,
    private val serializer: SerializationFormat
) : Converter<T, RequestBody> {
    override fun convert(value: T): RequestBody =
        serializer.encode(contentType, saver, value)
}
