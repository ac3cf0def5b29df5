/*
 * Decodes an OkHttp response body into a T by passing the body and its deserialization strategy to
 * the shared format.
 */
package converter

import kotlinx.serialization.DeserializationStrategy

import okhttp3.ResponseBody

import retrofit2.Converter

class ResponseConverter<T : Any>(
    private val loader: DeserializationStrategy<T>,
    private val serializer: SerializationFormat
) : Converter<ResponseBody, T> {
    override fun convert(value: ResponseBody): T =
        serializer.decode(loader, value)
}
