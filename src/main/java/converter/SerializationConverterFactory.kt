/*
 * Plugs a SerializationFormat into Retrofit. For each request or response type that Retrofit asks
 * about, it looks up the format's serializer for that reflected type. It then hands the
 * serializer, together with the format, to a ResponseConverter or a RequestBodyConverter.
 */
package converter

import java.lang.reflect.Type
import okhttp3.MediaType
import okhttp3.RequestBody
import okhttp3.ResponseBody
import retrofit2.Converter
import retrofit2.Retrofit

/** Retrofit converters that read and write every body type in [format]. */
class SerializationConverterFactory(
    private val contentType: MediaType,
    private val format: SerializationFormat,
) : Converter.Factory() {
    /**
     * Never returns null, so this factory claims every response type; a type with no serializer
     * makes the lookup throw instead.
     */
    override fun responseBodyConverter(
        type: Type,
        annotations: Array<out Annotation>,
        retrofit: Retrofit,
    ): Converter<ResponseBody, *> = ResponseConverter(format.serializer(type), format)

    /**
     * Request bodies are labelled with the contentType given to the factory.
     */
    override fun requestBodyConverter(
        type: Type,
        parameterAnnotations: Array<out Annotation>,
        methodAnnotations: Array<out Annotation>,
        retrofit: Retrofit,
    ): Converter<*, RequestBody> = RequestBodyConverter(contentType, format.serializer(type), format)
}
