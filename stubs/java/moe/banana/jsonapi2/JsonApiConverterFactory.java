// Stand-in for moshi-jsonapi's Retrofit converter: request and response bodies that are JSON:API
// documents, or resources (and lists of resources) carried in one.
package moe.banana.jsonapi2;

import com.squareup.moshi.JsonAdapter;
import com.squareup.moshi.Moshi;
import com.squareup.moshi.Types;

import java.lang.annotation.Annotation;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.util.List;

import okhttp3.MediaType;
import okhttp3.RequestBody;
import okhttp3.ResponseBody;
import retrofit2.Converter;
import retrofit2.Retrofit;

/**
 * Builds Retrofit converters from the given Moshi. A response declared as a Document is read
 * whole. A single Resource is read through an ObjectDocument and unwrapped. A List of Resources is
 * read as an ArrayDocument. Any other response type returns null, so Retrofit moves on to its next
 * factory. A Resource request body is written as the document it belongs to.
 */
public final class JsonApiConverterFactory extends Converter.Factory {
    private static final MediaType JSON_API = MediaType.get("application/vnd.api+json");
    private final Moshi moshi;

    private JsonApiConverterFactory(Moshi moshi) {
        this.moshi = moshi;
    }

    public static JsonApiConverterFactory create(Moshi moshi) {
        return new JsonApiConverterFactory(moshi);
    }

    private static boolean isResourceList(Type type) {
        return type instanceof ParameterizedType && Types.getRawType(type) == List.class
                && Resource.class.isAssignableFrom(Types.getRawType(((ParameterizedType) type).getActualTypeArguments()[0]));
    }

    @Override
    public Converter<ResponseBody, ?> responseBodyConverter(Type type, Annotation[] annotations, Retrofit retrofit) {
        Class<?> raw = Types.getRawType(type);
        if (Document.class.isAssignableFrom(raw)) {
            JsonAdapter<Document> adapter = moshi.adapter((Type) raw);
            return body -> {
                try (ResponseBody b = body) {
                    return adapter.fromJson(b.source());
                }
            };
        }
        if (Resource.class.isAssignableFrom(raw)) {
            JsonAdapter<Document> adapter = moshi.adapter((Type) ObjectDocument.class);
            return body -> {
                try (ResponseBody b = body) {
                    Document document = adapter.fromJson(b.source());
                    return document == null ? null : document.asObjectDocument().get();
                }
            };
        }
        if (isResourceList(type)) {
            JsonAdapter<Document> adapter = moshi.adapter((Type) ArrayDocument.class);
            return body -> {
                try (ResponseBody b = body) {
                    return adapter.fromJson(b.source());
                }
            };
        }
        return null;
    }

    @Override
    public Converter<?, RequestBody> requestBodyConverter(Type type, Annotation[] parameterAnnotations,
                                                         Annotation[] methodAnnotations, Retrofit retrofit) {
        Class<?> raw = Types.getRawType(type);
        if (!Document.class.isAssignableFrom(raw) && !Resource.class.isAssignableFrom(raw)) {
            // Another body (e.g. the call panel's commands) goes as plain JSON of the same Moshi.
            JsonAdapter<Object> plain = moshi.adapter(type);
            return value -> RequestBody.create(plain.toJson(value), MediaType.get("application/json; charset=UTF-8"));
        }
        JsonAdapter<Document> adapter = moshi.adapter((Type) Document.class);
        return value -> {
            Document document = value instanceof Resource ? ((Resource) value).getDocument() : (Document) value;
            return RequestBody.create(adapter.toJson(document), JSON_API);
        };
    }
}
