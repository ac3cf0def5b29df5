// Stand-in for moshi-jsonapi (moe.banana:moshi-jsonapi, not served by the registry): the Moshi
// adapters of JSON:API documents and of the resource classes given to the builder. A resource's
// fields are its attributes (named by Moshi's @Json where given, else by the field's name), except
// fields of type HasOne or HasMany, which are its relationships. Resources of a type that no given
// class declares are read as plain Resources.
package moe.banana.jsonapi2;

import com.squareup.moshi.Json;
import com.squareup.moshi.JsonAdapter;
import com.squareup.moshi.JsonReader;
import com.squareup.moshi.JsonWriter;
import com.squareup.moshi.Moshi;
import com.squareup.moshi.Types;

import java.io.IOException;
import java.lang.annotation.Annotation;
import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

public final class ResourceAdapterFactory implements JsonAdapter.Factory {
    private final Map<String, Class<? extends Resource>> types;

    private ResourceAdapterFactory(Map<String, Class<? extends Resource>> types) {
        this.types = types;
    }

    public static Builder builder() {
        return new Builder();
    }

    public static final class Builder {
        private final Map<String, Class<? extends Resource>> types = new HashMap<>();

        public Builder add(Class<? extends Resource> type) {
            JsonApi api = type.getAnnotation(JsonApi.class);
            if (api == null) {
                throw new IllegalArgumentException(type.getName() + " has no @JsonApi type");
            }
            types.put(api.type(), type);
            return this;
        }

        public ResourceAdapterFactory build() {
            return new ResourceAdapterFactory(new HashMap<>(types));
        }
    }

    @Override
    public JsonAdapter<?> create(Type type, Set<? extends Annotation> annotations, Moshi moshi) {
        if (!annotations.isEmpty()) return null;
        Class<?> raw = Types.getRawType(type);
        if (Document.class.isAssignableFrom(raw)) {
            return new DocumentAdapter(new Codec(moshi), raw);
        }
        if (Resource.class.isAssignableFrom(raw) && (raw == Resource.class || types.containsValue(raw))) {
            return new ResourceAdapter(new Codec(moshi));
        }
        return null;
    }

    private final class DocumentAdapter extends JsonAdapter<Document> {
        private final Codec codec;
        private final Class<?> kind;

        DocumentAdapter(Codec codec, Class<?> kind) {
            this.codec = codec;
            this.kind = kind;
        }

        @Override
        public Document fromJson(JsonReader reader) throws IOException {
            return codec.readDocument(reader.readJsonValue(), kind);
        }

        @Override
        public void toJson(JsonWriter writer, Document value) throws IOException {
            codec.values.toJson(writer, value == null ? null : codec.writeDocument(value));
        }
    }

    private final class ResourceAdapter extends JsonAdapter<Resource> {
        private final Codec codec;

        ResourceAdapter(Codec codec) {
            this.codec = codec;
        }

        @Override
        public Resource fromJson(JsonReader reader) throws IOException {
            Object value = reader.readJsonValue();
            return value == null ? null : codec.readResource((Map<?, ?>) value);
        }

        @Override
        public void toJson(JsonWriter writer, Resource value) throws IOException {
            codec.values.toJson(writer, value == null ? null : codec.writeResource(value));
        }
    }

    /** Turns documents into JSON values (maps, lists, strings, numbers) and back. */
    private final class Codec {
        final Moshi moshi;
        final JsonAdapter<Object> values;

        Codec(Moshi moshi) {
            this.moshi = moshi;
            this.values = moshi.adapter(Object.class).serializeNulls();
        }

        Document readDocument(Object json, Class<?> kind) throws IOException {
            if (json == null) return null;
            Map<?, ?> map = (Map<?, ?>) json;
            Object data = map.get("data");
            Document document;
            if (kind == ArrayDocument.class || (kind == Document.class && data instanceof List)) {
                ArrayDocument<Resource> array = new ArrayDocument<>();
                if (data instanceof List) {
                    for (Object item : (List<?>) data) array.add(readResource((Map<?, ?>) item));
                }
                document = array;
            } else {
                ObjectDocument<Resource> object = new ObjectDocument<>();
                if (data instanceof Map) object.set(readResource((Map<?, ?>) data));
                document = object;
            }
            Object included = map.get("included");
            if (included instanceof List) {
                for (Object item : (List<?>) included) document.addInclude(readResource((Map<?, ?>) item));
            }
            Object errors = map.get("errors");
            if (errors instanceof List) {
                for (Object item : (List<?>) errors) {
                    Map<?, ?> error = (Map<?, ?>) item;
                    document.getErrors().add(new Error(text(error.get("status")), text(error.get("code")),
                            text(error.get("title")), text(error.get("detail"))));
                }
            }
            if (map.get("links") != null) document.setLinks(new JsonBuffer<>(map.get("links")));
            if (map.get("meta") != null) document.setMeta(new JsonBuffer<>(map.get("meta")));
            return document;
        }

        Resource readResource(Map<?, ?> json) throws IOException {
            String type = text(json.get("type"));
            Class<? extends Resource> cls = types.containsKey(type) ? types.get(type) : Resource.class;
            Resource resource = newInstance(cls);
            resource.setType(type);
            resource.setId(text(json.get("id")));
            Map<?, ?> attributes = json.get("attributes") instanceof Map ? (Map<?, ?>) json.get("attributes") : new HashMap<>();
            Map<?, ?> relationships = json.get("relationships") instanceof Map ? (Map<?, ?>) json.get("relationships") : new HashMap<>();
            for (Field field : fields(cls)) {
                String name = jsonName(field);
                try {
                    if (field.getType() == HasOne.class) {
                        Object relationship = relationships.get(name);
                        if (relationship instanceof Map && ((Map<?, ?>) relationship).containsKey("data")) {
                            Object linked = ((Map<?, ?>) relationship).get("data");
                            field.set(resource, linked == null ? new HasOne<>() : new HasOne<>(identifier(linked)));
                        }
                    } else if (field.getType() == HasMany.class) {
                        Object relationship = relationships.get(name);
                        if (relationship instanceof Map && ((Map<?, ?>) relationship).get("data") instanceof List) {
                            HasMany<Resource> many = new HasMany<>();
                            for (Object linked : (List<?>) ((Map<?, ?>) relationship).get("data")) {
                                many.add(identifier(linked));
                            }
                            field.set(resource, many);
                        }
                    } else if (attributes.containsKey(name)) {
                        Object value = attributes.get(name);
                        if (value != null || !field.getType().isPrimitive()) {
                            field.set(resource, moshi.adapter(field.getGenericType()).fromJsonValue(value));
                        }
                    }
                } catch (IllegalAccessException e) {
                    throw new IOException("Cannot set " + field, e);
                }
            }
            if (json.get("links") != null) resource.setLinks(new JsonBuffer<>(json.get("links")));
            if (json.get("meta") != null) resource.setMeta(new JsonBuffer<>(json.get("meta")));
            return resource;
        }

        Map<String, Object> writeDocument(Document document) throws IOException {
            Map<String, Object> map = new LinkedHashMap<>();
            if (document instanceof ArrayDocument) {
                List<Object> data = new ArrayList<>();
                for (Resource resource : ((ArrayDocument<?>) document)) data.add(writeResource(resource));
                map.put("data", data);
            } else {
                Resource resource = ((ObjectDocument<?>) document).get();
                map.put("data", resource == null ? null : writeResource(resource));
            }
            if (!document.getIncluded().isEmpty()) {
                List<Object> included = new ArrayList<>();
                for (Resource resource : document.getIncluded()) included.add(writeResource(resource));
                map.put("included", included);
            }
            // Only "data" and "included" are written in this stub, so the errors, links and meta
            // that readDocument keeps on a document do not survive a write; moshi-jsonapi's
            // document adapter writes those members too.
            return map;
        }

        @SuppressWarnings({"unchecked", "rawtypes"})
        Map<String, Object> writeResource(Resource resource) throws IOException {
            Map<String, Object> map = new LinkedHashMap<>();
            map.put("type", resource.getType());
            if (resource.getId() != null) map.put("id", resource.getId());
            Map<String, Object> attributes = new LinkedHashMap<>();
            Map<String, Object> relationships = new LinkedHashMap<>();
            for (Field field : fields(resource.getClass())) {
                Object value;
                try {
                    value = field.get(resource);
                } catch (IllegalAccessException e) {
                    throw new IOException("Cannot read " + field, e);
                }
                if (value == null) continue;
                String name = jsonName(field);
                if (value instanceof HasOne) {
                    ResourceIdentifier linked = ((HasOne<?>) value).getLinkage();
                    relationships.put(name, singletonData(linked == null ? null : identifierJson(linked)));
                } else if (value instanceof HasMany) {
                    List<Object> linked = new ArrayList<>();
                    for (ResourceIdentifier identifier : ((HasMany<?>) value).getLinkage()) linked.add(identifierJson(identifier));
                    relationships.put(name, singletonData(linked));
                } else {
                    JsonAdapter adapter = moshi.adapter(field.getGenericType());
                    attributes.put(name, adapter.toJsonValue(value));
                }
            }
            if (!attributes.isEmpty()) map.put("attributes", attributes);
            if (!relationships.isEmpty()) map.put("relationships", relationships);
            // The resource's links and meta are not written in this stub, while moshi-jsonapi
            // writes them with the resource.
            return map;
        }

        private Map<String, Object> singletonData(Object data) {
            Map<String, Object> map = new LinkedHashMap<>();
            map.put("data", data);
            return map;
        }

        private Map<String, Object> identifierJson(ResourceIdentifier identifier) {
            Map<String, Object> map = new LinkedHashMap<>();
            map.put("type", identifier.getType());
            map.put("id", identifier.getId());
            return map;
        }

        private ResourceIdentifier identifier(Object json) {
            Map<?, ?> map = (Map<?, ?>) json;
            return new ResourceIdentifier(text(map.get("type")), text(map.get("id")));
        }
    }

    /** Ids and codes may come as numbers; 12.0 is read back as "12". */
    private static String text(Object value) {
        if (value == null) return null;
        if (value instanceof Double && ((Double) value) == Math.rint((Double) value)) {
            return String.valueOf(((Double) value).longValue());
        }
        return value.toString();
    }

    /**
     * Moshi's @Json on the field, or on the Kotlin primary constructor's parameter of the same
     * name (where Kotlin puts an annotation of a constructor property), else the field's name.
     */
    private static String jsonName(Field field) {
        Json json = field.getAnnotation(Json.class);
        if (json == null) json = constructorNames(field.getDeclaringClass()).get(field.getName());
        return json != null ? json.name() : field.getName();
    }

    private static final Map<Class<?>, Map<String, Json>> CONSTRUCTOR_NAMES = new java.util.concurrent.ConcurrentHashMap<>();

    private static Map<String, Json> constructorNames(Class<?> cls) {
        return CONSTRUCTOR_NAMES.computeIfAbsent(cls, c -> {
            Map<String, Json> names = new HashMap<>();
            if (!c.isAnnotationPresent(kotlin.Metadata.class)) return names;
            kotlin.reflect.KFunction<?> constructor =
                    kotlin.reflect.full.KClasses.getPrimaryConstructor(kotlin.jvm.JvmClassMappingKt.getKotlinClass(c));
            if (constructor == null) return names;
            for (kotlin.reflect.KParameter parameter : constructor.getParameters()) {
                for (Annotation annotation : parameter.getAnnotations()) {
                    if (annotation instanceof Json && parameter.getName() != null) {
                        names.put(parameter.getName(), (Json) annotation);
                    }
                }
            }
            return names;
        });
    }

    /** The instance fields of the class and its superclasses below Resource. */
    private static List<Field> fields(Class<?> cls) {
        List<Field> out = new ArrayList<>();
        for (Class<?> c = cls; c != null && c != Resource.class && c != Object.class; c = c.getSuperclass()) {
            for (Field field : c.getDeclaredFields()) {
                int modifiers = field.getModifiers();
                if (Modifier.isStatic(modifiers) || Modifier.isTransient(modifiers) || field.isSynthetic()) continue;
                field.setAccessible(true);
                out.add(field);
            }
        }
        return out;
    }

    private static Resource newInstance(Class<? extends Resource> cls) throws IOException {
        try {
            Constructor<? extends Resource> constructor = cls.getDeclaredConstructor();
            constructor.setAccessible(true);
            return constructor.newInstance();
        } catch (NoSuchMethodException e) {
            try {
                Class<?> unsafeClass = Class.forName("sun.misc.Unsafe");
                Field theUnsafe = unsafeClass.getDeclaredField("theUnsafe");
                theUnsafe.setAccessible(true);
                Object unsafe = theUnsafe.get(null);
                return cls.cast(unsafeClass.getMethod("allocateInstance", Class.class).invoke(unsafe, cls));
            } catch (ReflectiveOperationException inner) {
                throw new IOException("Cannot create " + cls.getName(), inner);
            }
        } catch (ReflectiveOperationException e) {
            throw new IOException("Cannot create " + cls.getName(), e);
        }
    }
}
