/*
 * A Retrofit converter factory that reads List-typed responses as an EnvelopedResponse wrapping
 * that list, lets the next converter do the parsing and returns only the inner data.
 */
package restful.common

import androidx.annotation.Keep
import com.google.gson.reflect.TypeToken
import java.lang.reflect.ParameterizedType
import java.lang.reflect.Type
import okhttp3.ResponseBody
import retrofit2.Converter
import retrofit2.Retrofit

@Keep
class EnvelopedListConverter : Converter.Factory() {
    override fun responseBodyConverter(
        type: Type,
        annotations: Array<Annotation>,
        retrofit: Retrofit
    ): Converter<ResponseBody, *>? {
        if (type is ParameterizedType) {
            // Only parameterized List types are handled; returning null lets Retrofit try the
            // later factories.
            if (type.rawType.toString() != "interface java.util.List") {
                return null
            }

            // Passing this skips this factory, so the delegate is the next converter that can
            // parse the envelope type, for example EnvelopedResponse<List<Foo>>.
            val envelopedResponseConverter =
                retrofit.nextResponseBodyConverter<EnvelopedResponse<*>?>(
                    this,
                    TypeToken.getParameterized(EnvelopedResponse::class.java, type).type,
                    annotations,
                )
            return Converter<ResponseBody, Any?> { body ->
                envelopedResponseConverter.convert(body).let { response ->
                    // Unwraps the list; an envelope without data is returned as it is
                    response?.data ?: response
                }
            }
        }

        return null
    }
}
