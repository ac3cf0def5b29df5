/*
 * The format behind the Retrofit converters: it finds a serializer for a reflected Java type and
 * uses it to decode a response body or encode a value into a request body. JsonFormat does all
 * three through the Json instance it is given and that instance's serializers module.
 */
package converter

import java.lang.reflect.Type
import kotlinx.serialization.DeserializationStrategy
import kotlinx.serialization.KSerializer
import kotlinx.serialization.SerializationStrategy
import kotlinx.serialization.json.Json
import kotlinx.serialization.serializer
import okhttp3.MediaType
import okhttp3.RequestBody
import okhttp3.RequestBody.Companion.toRequestBody
import okhttp3.ResponseBody

/** The serialization format in which the REST converters read and write bodies. */
sealed class SerializationFormat {
    abstract fun <T> decode(loader: DeserializationStrategy<T>, body: ResponseBody): T
    abstract fun <T> encode(contentType: MediaType, saver: SerializationStrategy<T>, value: T): RequestBody
    abstract fun serializer(type: Type): KSerializer<Any>

    /** Bodies as JSON text, with the given Json's settings. */
    class JsonFormat(private val format: Json) : SerializationFormat() {
        // string() reads the whole body into memory and consumes it, so a body can be decoded only
        // once.
        override fun <T> decode(loader: DeserializationStrategy<T>, body: ResponseBody): T =
            format.decodeFromString(loader, body.string())

        // The value is encoded to JSON text first, and the text then becomes the body with the
        // given content type.
        override fun <T> encode(contentType: MediaType, saver: SerializationStrategy<T>, value: T): RequestBody =
            format.encodeToString(saver, value).toRequestBody(contentType)

        // The lookup goes by reflected type, so generic types resolve through the module; a type
        // with no serializer throws.
        override fun serializer(type: Type): KSerializer<Any> = format.serializersModule.serializer(type)
    }
}
